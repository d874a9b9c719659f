/*
 * Shows a person's physical, intellectual and emotional biorhythms for today, or a chooser for a
 * birth date when no birthday is known. The current person arrives as a sticky EventPersonChanged
 * from EventBus: onCreateView reads it once, and onEvent receives it again each time the fragment
 * registers in onResume or a new one is posted. updateContentView switches between the options
 * panel and the results, filling the scales, percentages and text explanations from the days
 * elapsed since birth. The date picker and the profile spinner both end by posting a new sticky
 * person event. A banner ad is built unless either ads-free purchase key is paid, and it is torn
 * down when the billing listener reports ads should disappear.
 */
package com.ixdalio.ellehoroscopelib;

import android.app.DatePickerDialog;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.combo.ComboBannerAdView;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.Cascade;
import com.ixdalio.android.advertising.system.ManagerCascadeAdsProvider;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.billing.Billing;
import com.ixdalio.android.util.LogC;
import com.ixdalio.ellehoroscopelib.billing.OnAdsPurchaseChangeListener;
import com.ixdalio.ellehoroscopelib.database.DatabaseHandler;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.events.EventNotifyAction;
import com.ixdalio.ellehoroscopelib.events.EventPersonChanged;
import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.Biorythm;
import com.ixdalio.ellehoroscopelib.util.Util;
import com.ixdalio.ellehoroscopelib.widget.BiorythmGraphView;
import com.ixdalio.ellehoroscopelib.widget.BiorythmScaleView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BiorhythmFragment extends Fragment implements OnAdsPurchaseChangeListener {

	/**
	 * Appended after each biorhythm label so the label text keeps a gap before what follows it.
	 */
	public static final String SPACING = "   ";
	
	/**
	 * Null until onCreateView inflates the layout; updateContentView uses this null check to skip
	 * work when no view exists yet.
	 */
	private ViewGroup rootView = null;
	/**
	 * Container for the banner; addBanner adds the ad view here and the show/hide methods toggle
	 * its visibility.
	 */
	private ViewGroup adLayout = null;
	/**
	 * Non-null only while a banner exists; addBanner checks it to avoid creating a second banner,
	 * and every teardown path sets it back to null.
	 */
	private ComboBannerAdView bannerAdView = null;
	/**
	 * Set once in onCreate by comparing the package name; it selects the custom backgrounds and
	 * the in-app banner id.
	 */
	private boolean myHoroscopeVersion;

	/**
	 * Current person from the last EventPersonChanged; its birthday decides whether options or
	 * results are shown.
	 */
	private Person person;
	/**
	 * Holds the chosen birthday: onEvent copies the person's birthday into it, showDatePicker
	 * opens on it, and onDateSet writes the picked day into it before saving.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	// Vues pour les options
	private Button buttonAddBirthday;
	private Button buttonChangeBirthday;
	private Spinner spinnerProfiles;
	private LinearLayout layoutOptions;
	/**
	 * Kept in the same order as the spinner items after the prompt, so spinner position p maps to
	 * index p - 1.
	 */
	private List<Person> personsWithBirthday = new ArrayList<>();

	@Override
	public void onResume() {
		super.onResume();
		// Registering a sticky subscriber makes EventBus deliver the latest EventPersonChanged to
		// onEvent right away; this must be paired with the unregister in onPause, because EventBus
		// rejects a second registration.
		EventBus.getDefault().register(this);
		updateContentView();

		Billing billing = ((MainActivity)getActivity()).getBilling();
		// A purchase made while the fragment was away is caught here: either of the two ads-free
		// keys removes the existing banner.
		if (billing.hasPaid("otadsfree") || billing.hasPaid("subadsfree")) {
			if (bannerAdView != null) {
				bannerAdView.destroy();
				bannerAdView = null;
			}
		}

		if (bannerAdView != null) {
			bannerAdView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// After this, person events are not received until onResume registers again, which then
		// replays the latest sticky one.
		EventBus.getDefault().unregister(this);
		if (bannerAdView != null) {
			bannerAdView.pause();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.onCreate: Fragment instance " + this.hashCode());
		
		// Read here rather than in onCreateView so the flag is ready before any view or banner is
		// built.
		myHoroscopeVersion = getActivity().getPackageName().equals("com.ixdalio.horoscope");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.onCreateView: Fragment instance " + this.hashCode() + ", person=" + person);
		// inflating the rootView
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_biorhythm, container, false);
		
		// set custom background if this is my-horoscope app
		if(myHoroscopeVersion) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				rootView.setBackgroundResource(R.drawable.background_landscape);
			} else {
				rootView.setBackgroundResource(R.drawable.background_my);
			}
		}
		
		adLayout = (ViewGroup) rootView.findViewById(R.id.adLayout);
		
		// Initialiser les vues d'options
		buttonAddBirthday = (Button) rootView.findViewById(R.id.button_add_birthday);
		buttonChangeBirthday = (Button) rootView.findViewById(R.id.button_change_birthday);
		spinnerProfiles = (Spinner) rootView.findViewById(R.id.spinner_profiles);
		layoutOptions = (LinearLayout) rootView.findViewById(R.id.layout_options);
		
		// Configurer les listeners
		buttonAddBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDatePicker();
			}
		});
		
		buttonChangeBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDatePicker();
			}
		});
		
		// Position 0 is the prompt item, which is the one selected when the adapter is set, so it
		// is ignored; in the empty-list case the only item is a message and the spinner is
		// disabled.
		spinnerProfiles.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The upper bound keeps position - 1 inside the list; for example, position 2
					// selects personsWithBirthday.get(1).
					if (position > 0 && position <= personsWithBirthday.size()) {
						// L'item 0 est le message "Sélectionner un profil"
						Person selectedPerson = personsWithBirthday.get(position - 1);
						if (selectedPerson != null && selectedPerson.getBirthday() != null) {
							// Utiliser le profil sélectionné
							EventBus.getDefault().postSticky(new EventPersonChanged(selectedPerson, true));
						}
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Ne rien faire
				}
			});
		
		// Initialize person from event bus
		EventPersonChanged eventPersonChanged = EventBus.getDefault().getStickyEvent(EventPersonChanged.class);
		// The sticky event is read directly because the fragment only subscribes in onResume, and
		// the view must show the right person before then.
		person = eventPersonChanged.person;
		// Runs after all views are looked up, since updateContentView uses layoutOptions and the
		// spinner.
		updateContentView();
		
		// Advertising - avec vérification noads
		Billing billing = ((MainActivity)getActivity()).getBilling();
		if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.onCreateView: Checking billing status");
		if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.onCreateView: hasPaid(INAPP_NOADS)=" + billing.hasPaid("otadsfree"));
		if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.onCreateView: hasPaid(SUBS_NOADS)=" + billing.hasPaid("subadsfree"));
		
		// Either purchase key alone is enough to skip the banner.
		if (billing.hasPaid("otadsfree") || billing.hasPaid("subadsfree")) {
			if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.onCreateView: User has paid, skipping banner");
			// L'utilisateur a payé, ne pas afficher de bannière
		} else {
			if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.onCreateView: User has not paid, adding banner");
			addBanner();
		}
		
		// track page
		Analytics.getInstance(getContext()).onPageView("biorhythm");

		// Same notification that onDateSet posts after a date choice.
		EventBus.getDefault().post(new EventNotifyAction());
		return rootView;
	}

	/**
	 * Switches between the two screen states from person: no person or no birthday shows the
	 * options panel and rebuilds the profile spinner; otherwise it shows the date, the graph,
	 * three scales with rounded percentages, and the explanations.
	 */
	private void updateContentView() {
		if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.updateContentView: person=" + person);
		
		// Vérifier que rootView est initialisé
		if (rootView == null) {
			if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.updateContentView: rootView is null, skipping update");
			return;
		}
		
		// The scroll view holds the results and is hidden in the options state.
		ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scroll_biorhythm_content);
		
		// Vérifier si la personne a une date de naissance
		if (person == null || person.getBirthday() == null) {
			// Afficher l'interface d'options
			layoutOptions.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			rootView.findViewById(R.id.birth_date).setVisibility(View.GONE);
			View explanationsLayout = rootView.findViewById(R.id.layout_biorhythm_explanations);
			if (explanationsLayout != null) {
				explanationsLayout.setVisibility(View.GONE);
			}
			
			// Configurer le spinner avec la liste des profils
			setupProfilesSpinner();
			
			if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.updateContentView: No birthday, showing options");
			return;
		}
		
		// Cacher l'interface d'options et afficher les biorythmes
		Date birthday = person.getBirthday();
		layoutOptions.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.birth_date).setVisibility(View.VISIBLE);
		
		// SHORT style in the default locale, so the text layout follows the device settings.
		String dateString = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(birthday);
		if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.updateContentView: Birthday available, showing biorythms, dateString:" + dateString);
		((TextView) rootView.findViewById(R.id.birth_date)).setText(dateString);
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(birthday);

		BiorythmGraphView modernBiorhythm = (BiorythmGraphView) rootView.findViewById(R.id.view_modern_biorhythm);
		if (modernBiorhythm != null) {
			modernBiorhythm.setBirthDate(birthday);
			// The graph is centred on the current moment, not on a stored date.
			modernBiorhythm.setDisplayDate(new Date());
		}

		long now = System.currentTimeMillis();
		long ellapsedTime = now - birthday.getTime();
		// Divides by 86,400,000 ms per day and truncates; for example, 10,000 days and 5 hours
		// after birth gives 10000. A birthday later than now gives a negative count, truncated
		// toward zero, so 1.5 days ahead gives -1.
		int daysSinceBirth = (int) (ellapsedTime / (24 * 60 * 60000));
		if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "TextSectionView.init: daysSinceBirth=" + daysSinceBirth);
		
		BiorythmScaleView biorhythmScale = (BiorythmScaleView) rootView.findViewById(R.id.view_biorhythm_0);
		if (biorhythmScale != null) {
			// Each of the three scales gets the same five levels and day count and differs only in
			// type; the percentage is the rounded value times 100, so a value of 0.734 shows "73
			// %".
			biorhythmScale.setLevelCount(5);
			biorhythmScale.setType(Biorythm.Type.PHYSICAL);
			biorhythmScale.setDaysSinceBirth(daysSinceBirth);
			
			// Mettre à jour le pourcentage
			int percentage = Math.round(Biorythm.getBiorythmValue(Biorythm.Type.PHYSICAL, daysSinceBirth) * 100);
			TextView percentageTextView = (TextView) rootView.findViewById(R.id.value_biorhythm_0);
			if (percentageTextView != null) {
				percentageTextView.setText(percentage + " %");
			}
		}
		
		biorhythmScale = (BiorythmScaleView) rootView.findViewById(R.id.view_biorhythm_1);
		if (biorhythmScale != null) {
			biorhythmScale.setLevelCount(5);
			biorhythmScale.setType(Biorythm.Type.INTELLECTUAL);
			biorhythmScale.setDaysSinceBirth(daysSinceBirth);
			
			// Mettre à jour le pourcentage
			int percentage = Math.round(Biorythm.getBiorythmValue(Biorythm.Type.INTELLECTUAL, daysSinceBirth) * 100);
			TextView percentageTextView = (TextView) rootView.findViewById(R.id.value_biorhythm_1);
			if (percentageTextView != null) {
				percentageTextView.setText(percentage + " %");
			}
		}
		
		biorhythmScale = (BiorythmScaleView) rootView.findViewById(R.id.view_biorhythm_2);
		if (biorhythmScale != null) {
			biorhythmScale.setLevelCount(5);
			biorhythmScale.setType(Biorythm.Type.EMOTIONAL);
			biorhythmScale.setDaysSinceBirth(daysSinceBirth);
			
			// Mettre à jour le pourcentage
			int percentage = Math.round(Biorythm.getBiorythmValue(Biorythm.Type.EMOTIONAL, daysSinceBirth) * 100);
			TextView percentageTextView = (TextView) rootView.findViewById(R.id.value_biorhythm_2);
			if (percentageTextView != null) {
				percentageTextView.setText(percentage + " %");
			}
		}
		
		// Générer les explications dynamiques
		generateBiorhythmExplanations(daysSinceBirth);
	}
	
	/**
	 * Génère les explications dynamiques pour chaque biorythme
	 * @param daysSinceBirth Le nombre de jours depuis la naissance
	 */
	private void generateBiorhythmExplanations(int daysSinceBirth) {
		// Made visible again here because the no-birthday path of updateContentView sets it to
		// GONE.
		View explanationsLayout = rootView.findViewById(R.id.layout_biorhythm_explanations);
		if (explanationsLayout != null) {
			explanationsLayout.setVisibility(View.VISIBLE);
		}
		
		// Calculer les valeurs des biorythmes
		float physicalValue = Biorythm.getBiorythmValue(Biorythm.Type.PHYSICAL, (double) daysSinceBirth);
		float emotionalValue = Biorythm.getBiorythmValue(Biorythm.Type.EMOTIONAL, (double) daysSinceBirth);
		float intellectualValue = Biorythm.getBiorythmValue(Biorythm.Type.INTELLECTUAL, (double) daysSinceBirth);
		
		// Générer les explications selon les valeurs
		String physicalExplanation = generatePhysicalExplanation(physicalValue);
		String emotionalExplanation = generateEmotionalExplanation(emotionalValue);
		String intellectualExplanation = generateIntellectualExplanation(intellectualValue);
		
		// Mettre à jour les TextViews
		TextView physicalTextView = (TextView) rootView.findViewById(R.id.explanation_physical);
		TextView emotionalTextView = (TextView) rootView.findViewById(R.id.explanation_emotional);
		TextView intellectualTextView = (TextView) rootView.findViewById(R.id.explanation_intellectual);
		
		if (physicalTextView != null) physicalTextView.setText(physicalExplanation);
		if (emotionalTextView != null) emotionalTextView.setText(emotionalExplanation);
		if (intellectualTextView != null) intellectualTextView.setText(intellectualExplanation);
	}
	
	/**
	 * Génère l'explication pour le biorythme physique
	 * @param value La valeur du biorythme physique (0.0 à 1.0)
	 * @return L'explication correspondante
	 */
	private String generatePhysicalExplanation(float value) {
		// The split uses the rounded percentage, not the raw value: 0.496 rounds to 50 and gets
		// the critical text, 0.51 gives 51 and the up text, and 0.494 gives 49 and the down text.
		int percentage = Math.round(value * 100);
		
		TextView physicalLabel = (TextView) rootView.findViewById(R.id.physical_label);
		// The percentage with a "%" sign is passed as the format argument of the label string.
		physicalLabel.setText(getString(R.string.physical_label, percentage + "%") + SPACING);
		
		if (percentage > 50) {
			return getString(R.string.physical_up);
		} else if (percentage == 50) {
			return getString(R.string.physical_critical);
		} else {
			return getString(R.string.physical_down);
		}
	}
	
	/**
	 * Génère l'explication pour le biorythme émotionnel
	 * @param value La valeur du biorythme émotionnel (0.0 à 1.0)
	 * @return L'explication correspondante
	 */
	private String generateEmotionalExplanation(float value) {
		// Same three-way split as the physical text: above 50 is up, exactly 50 after rounding is
		// critical, below is down.
		int percentage = Math.round(value * 100);
		
		TextView emotionalLabel = (TextView) rootView.findViewById(R.id.emotional_label);
		emotionalLabel.setText(getString(R.string.emotional_label, percentage + "%") + SPACING);

		if (percentage > 50) {
			return getString(R.string.emotional_up);
		} else if (percentage == 50) {
			return getString(R.string.emotional_critical);
		} else {
			return getString(R.string.emotional_down);
		}
	}
	
	/**
	 * Génère l'explication pour le biorythme intellectuel
	 * @param value La valeur du biorythme intellectuel (0.0 à 1.0)
	 * @return L'explication correspondante
	 */
	private String generateIntellectualExplanation(float value) {
		// Same rounding and thresholds as the other two explanation methods, applied to the
		// intellectual value.
		int percentage = Math.round(value * 100);
		
		TextView intellectualLabel = (TextView) rootView.findViewById(R.id.intellectual_label);
		intellectualLabel.setText(getString(R.string.intellectual_label, percentage + "%") + SPACING);

		if (percentage > 50) {
			return getString(R.string.intellectual_up);
		} else if (percentage == 50) {
			return getString(R.string.intellectual_critical);
		} else {
			return getString(R.string.intellectual_down);
		}
	}
	
	/**
	 * Affiche le dialogue de sélection de date pour la date de naissance
	 */
	private void showDatePicker() {
		ContextWrapper context = getActivity();
		// When the Util device check reports true, the dialog uses the Holo light dialog theme
		// instead of the activity theme.
		if (Util.isMaterialDesignBrokenSamsungDevice()) {
			context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
		}

		boolean userExists = person != null && person.getBirthday() != null;
		// création d'un Calendar contenant la date d'aujourd'hui (-20ans)
		Calendar today = Calendar.getInstance();
		// Without a known birthday the picker opens twenty years before today, for example in 2004
		// when today falls in 2024.
		today.set(Calendar.YEAR, today.get(Calendar.YEAR) - 20);
		if (userExists) {
			// Assigns the shared field itself; the picker only reads year, month and day from it
			// here, and onDateSet writes the result back into the same object.
			today = calendar;
		}

		// création d'un gestionaire de date
		DatePickerDialog mDatePicker = new DatePickerDialog(context, onDateSetListener, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));
		// création d'un Calendar contenant la date minimum du gestionnaire (1900/02/01)
		Calendar minDate = Calendar.getInstance();
		// Only year, month and day are set, so the minimum keeps the current time of day.
		minDate.set(Calendar.YEAR, 1900);
		minDate.set(Calendar.MONTH, Calendar.FEBRUARY);
		minDate.set(Calendar.DAY_OF_MONTH, 1);
		// création d'un Calendar contenant la date maximum du gestionnaire (1 un an dans le futur)
		Calendar maxDate = Calendar.getInstance();
		// Allows dates up to one year ahead, so a future birthday can reach updateContentView and
		// give a negative day count.
		maxDate.add(Calendar.YEAR, 1);
		// on applique ces deux date au gestionnaire de date
		mDatePicker.getDatePicker().setMinDate(minDate.getTimeInMillis());
		mDatePicker.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
		// On affiche le tout
		mDatePicker.show();
	}
	
	/**
	 * Listener pour la sélection de date
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		/**
		 * configuration du clic sur le "Valider" du gestionaire de date
		 * 
		 * @param view
		 *            est la fenêtre contenant le gestionaire de date
		 * @param year
		 *            est l'année choisie par l'utilisateur
		 * @param monthOfYear
		 *            est le mois choisie par l'utilisateur
		 * @param dayOfMonth
		 *            est le jour choisi par l'utilisateur
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, as Calendar.MONTH expects, so it is stored without
			// adjustment.
			if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.onDateSet: " + year + "-" + monthOfYear + "-" + dayOfMonth);
			
			// enregistre la date choisie par l'utilisateur dans self.Calendar
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			// Update person only if birth date has changed
			// Compare only the day, month and year - convert to day granularity to ignore time
			if (person.getBirthday() == null || person.getBirthday().getTime()/(1000*60*60*24) != calendar.getTimeInMillis()/(1000*60*60*24)) {
				if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.onDateSet: Date changed, updating person");
				// The current person object is changed in place into an unsaved, unnamed profile
				// with no picture, holding only the new birthday.
				person.setId(-1);
				person.setName(null);
				person.setPicturePath(null);
				person.setBirthDay(calendar.getTime());
				// The sticky post lets later readers, including the next onCreateView, start from
				// this edited person.
				EventBus.getDefault().postSticky(new EventPersonChanged(person, true));

				// Update the view with new person data
				updateContentView();
				if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.onDateSet: Person updated and view refreshed");
			} else {
				if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.onDateSet: Date unchanged, no update needed");
			}

			// Sent whether or not the date changed.
			EventBus.getDefault().post(new EventNotifyAction());
		}
	};
	
	/**
	 * Configure le spinner avec la liste des profils qui ont une date de naissance
	 */
	private void setupProfilesSpinner() {
		// Récupérer tous les profils depuis la base de données
		DatabaseHandler db = new DatabaseHandler(getActivity());
		// Reads every stored profile each time the options panel is shown; only those with a
		// birthday can produce results, so the rest are left out.
		List<Person> allPersons = db.getAllPeople();
		
		// Filtrer pour ne garder que ceux qui ont une date de naissance
		personsWithBirthday.clear();
		for (Person p : allPersons) {
			if (p.getBirthday() != null) {
				personsWithBirthday.add(p);
			}
		}
		
		if (personsWithBirthday.isEmpty()) {
			// Aucun profil avec date de naissance
			String[] emptyList = new String[]{getString(R.string.no_profile_with_birthday)};
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
					android.R.layout.simple_spinner_item, emptyList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerProfiles.setAdapter(adapter);
			// With no usable profile the spinner shows one message item and is disabled, so the
			// selection listener never sees a position above 0.
			spinnerProfiles.setEnabled(false);
		} else {
			// Créer la liste des options
			List<String> profileNames = new ArrayList<>();
			// This prompt takes position 0, which is why the selection listener subtracts one.
			profileNames.add(getString(R.string.select_profile)); // Premier item = message
			
			for (Person p : personsWithBirthday) {
				String name = p.getName();
				if (name == null) {
					// Profiles without a name are listed as the name string followed by their id.
					name = getString(R.string.name) + " " + p.getId();
				}
				profileNames.add(name);
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
					android.R.layout.simple_spinner_item, profileNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerProfiles.setAdapter(adapter);
			spinnerProfiles.setEnabled(true);
		}
	}

	private void addBanner() {
		// Both guards matter: without a layout there is nowhere to attach the banner, and an
		// existing banner is never replaced, so repeated calls from onAdsShouldAppear do not stack
		// views.
		if (adLayout != null && bannerAdView == null) {
			Cascade cascade;
			cascade = new ManagerCascadeAdsProvider(getContext()).getCascadeForContainer(0);
			if (AdFactory.LOG) Log.d("IDMOBILE", "DailyHoroscopeFragment.addBanner: cascade=" + cascade);
			// A forced provider replaces the fetched cascade with a single-provider one.
			if (MainActivity.FORCE_ADVERT_PROVIDER != null) {
				cascade = new Cascade();
				cascade.addProvider(MainActivity.FORCE_ADVERT_PROVIDER);
			}

			AdFactory adFactory = new AdFactory();
			adFactory.addGlobalId(getContext(), AdNetwork.MOPUB, getString(R.string.mopub_native_id));
			adFactory.addGlobalId(getContext(), AdNetwork.ADMOB_ADVANCED, getString(R.string.admob_app_id));
			adFactory.addId(AdType.BANNER, AdNetwork.FACEBOOK, getString(R.string.facebook_placement_id_banner_daily));
			adFactory.addId(AdType.BANNER, AdNetwork.AMAZON, getString(R.string.amazon_app_key));
			adFactory.addId(AdType.BANNER, AdNetwork.MOGOADS, getString(R.string.mogoads_product_id));
			adFactory.addId(AdType.BANNER, AdNetwork.ADINCUBE, getString(R.string.adincube_app_key));
			adFactory.addId(AdType.BANNER, AdNetwork.ADMOB, getString(R.string.admob_banner_id));
			adFactory.addId(AdType.BANNER, AdNetwork.DFP, getString(R.string.dfp_id));
			adFactory.addId(AdType.BANNER, AdNetwork.MOPUB, getString(R.string.mopub_banner_id));
			adFactory.addGlobalId(getContext(), AdNetwork.HUAWEI, getString(R.string.huawei_app_id));
			adFactory.addId(AdType.BANNER, AdNetwork.HUAWEI, getString(R.string.huawei_banner_daily));
			
			// InApp
			if (myHoroscopeVersion) {
				adFactory.addId(AdType.BANNER, AdNetwork.INAPP, "my-horoscope");
			} else {
				adFactory.addId(AdType.BANNER, AdNetwork.INAPP, "women-horoscope");
			}
			
			Billing billing = ((MainActivity)getActivity()).getBilling();
			if (billing != null) {
				// Passes the same two purchase keys checked in onCreateView and onResume.
				AdFactory.setBillingInfos(billing, "otadsfree", "subadsfree");
			}
			adFactory.setKeywords(getString(R.string.ad_keywords));

			bannerAdView = new ComboBannerAdView(getActivity());
			bannerAdView.setAdFactory(adFactory);
			bannerAdView.setCascade(cascade.toAdNetworkList());
			bannerAdView.setAdSize(getString(R.string.bannerSize));
			// Takes the first two characters of the locale string, for example "fr" from "fr_FR".
			bannerAdView.setLanguage(getResources().getConfiguration().locale.toString().substring(0, 2));
			bannerAdView.load();
			// The banner is loaded before it is attached, and the container is then made visible
			// in case it was hidden.
			adLayout.addView(bannerAdView);
			adLayout.setVisibility(View.VISIBLE);
		}
	}

	public void hideBanner() {
		if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.hideBanner: adLayout=" + adLayout);
		if (adLayout != null) {
			if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.hideBanner: bannerAdView=" + bannerAdView);
			if (bannerAdView != null) {
				bannerAdView.pause();
			}
			// INVISIBLE keeps the banner's space in the layout, unlike the GONE used in
			// onAdsShouldDisappear; the banner is only paused so showBanner can resume it.
			adLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void showBanner() {
		if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.showBanner: adLayout=" + adLayout);
		if (adLayout != null) {
			// Undoes hideBanner: the container becomes visible and the paused banner resumes.
			adLayout.setVisibility(View.VISIBLE);
			if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.showBanner: bannerAdView=" + bannerAdView);
			if (bannerAdView != null) {
				bannerAdView.resume();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// The banner is destroyed with its view hierarchy and nulled, so the next onCreateView can
		// build a fresh one through addBanner.
		if (bannerAdView != null) {
			bannerAdView.destroy();
			bannerAdView = null;
		}
		super.onDestroyView();
	}

	@Subscribe(sticky = true)
	public void onEvent(EventPersonChanged event) {
		if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.onEvent: event=" + event);

		// Replaces person even with null, which sends updateContentView to the options panel.
		person = event.person;
		if (person != null && person.getBirthday() != null) {
			// Keeps calendar in step with the person so the date picker opens on the known
			// birthday.
			calendar.setTime(person.getBirthday());
		}
		updateContentView();
		if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "BiorhythmFragment.onEvent: View updated with new person data");
	}

	@Override
	public void onAdsShouldDisappear() {
		LogC.d("BILLING", "Ads should disappear");
		// Posted to the main looper so destroying the banner and removing views runs on the main
		// thread, whichever thread calls this.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (bannerAdView != null) {
					LogC.d("IDMOBILE", "destroying banner");
					bannerAdView.destroy();
					bannerAdView = null;
					// Removes the destroyed view from the container and collapses its space with
					// GONE.
					adLayout.removeAllViews();
					adLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onAdsShouldAppear() {
		LogC.d("IDMOBILE", "Ads should appear");
		// addBanner itself skips the call when a banner already exists or the layout is missing.
		addBanner();
	}
}
