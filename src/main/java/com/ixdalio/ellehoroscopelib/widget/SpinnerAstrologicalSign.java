/*
 * A spinner listing the twelve zodiac signs with a small icon beside each name, where the list
 * position equals the sign's enum ordinal. Three parallel drawable arrays in sign order hold the
 * icon sets. The adapter is built with one of them, and setImageForSex swaps the set by rebuilding
 * the adapter while keeping the selected position. On construction the spinner may open its own
 * dropdown once, and selections after the initial one are reported to FirstEncounterManager.
 */
package com.ixdalio.ellehoroscopelib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.util.FirstEncounterManager;

public class SpinnerAstrologicalSign extends Spinner {

	private String[] m_signs;
	/**
	 * Each icon array has twelve entries in the same order as the sign names, so sign.ordinal() or
	 * the spinner position indexes all three alike.
	 */
	private Integer[] m_image_male = { R.drawable.aries_mini,
			R.drawable.taurus_mini, R.drawable.gemini_mini,
			R.drawable.cancer_mini, R.drawable.leo_mini, R.drawable.virgo_mini,
			R.drawable.libra_mini, R.drawable.scorpio_mini,
			R.drawable.sagitarus_mini, R.drawable.capricorn_mini,
			R.drawable.aquarius_mini, R.drawable.pisces_mini };

	private Integer[] m_image_male_my = { R.drawable.aries_my_mini,
			R.drawable.taurus_my_mini, R.drawable.gemini_my_mini,
			R.drawable.cancer_my_mini, R.drawable.leo_my_mini,
			R.drawable.virgo_my_mini, R.drawable.libra_my_mini,
			R.drawable.scorpio_my_mini, R.drawable.sagitarus_my_mini,
			R.drawable.capricorn_my_mini, R.drawable.aquarius_my_mini,
			R.drawable.pisces_my_mini };

	private Integer[] m_image_female = { R.drawable.aries_girl_mini,
			R.drawable.taurus_girl_mini, R.drawable.gemini_girl_mini,
			R.drawable.cancer_girl_mini, R.drawable.leo_girl_mini,
			R.drawable.virgo_girl_mini, R.drawable.libra_girl_mini,
			R.drawable.scorpio_girl_mini, R.drawable.sagitarus_girl_mini,
			R.drawable.capricorn_girl_mini, R.drawable.aquarius_girl_mini,
			R.drawable.pisces_girl_mini };

	/**
	 * Stays false until the first onItemSelected call, which the listener treats as the initial
	 * selection rather than a user choice.
	 */
	private boolean firstCheckWithSignSpinner = false;

	public SpinnerAstrologicalSign(Context context) {
		super(context);
		init();
	}
	
	
	public SpinnerAstrologicalSign(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	public SpinnerAstrologicalSign(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}


    /**
     * Decodes a new bitmap from the chosen resource on every call; nothing is cached.
     */
    public Bitmap getImageForSignAndSex(Person.AstrologicalSign sign, Person.Sex sex) {
        int ri = getResourceIDForSignAndSex(sign, sex);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), ri);

        return bm;
    }

    /**
     * Picks an icon set, then indexes it by the sign's ordinal, so a null sign throws.
     */
    public int getResourceIDForSignAndSex(Person.AstrologicalSign sign, Person.Sex sex) {
        Integer[] image_array;
        // In the "com.ixdalio.horoscope" package, or when sex is null, the "_my" images are used
        // whatever the sex.
        if (!getContext().getPackageName().equals("com.ixdalio.horoscope") && sex != null) {
            image_array = (sex == Person.Sex.FEMALE) ? m_image_female : m_image_male;
        } else {
            image_array = m_image_male_my;
        }

        return image_array[sign.ordinal()];
    }
	
	private void init() {
		// Sign names come from a string array resource, whose order must match the icon arrays and
		// the enum.
		m_signs = getResources().getStringArray(R.array.astrological_sign_array);

		// On a first encounter, the dropdown is opened by a simulated click posted 500 ms later on
		// the view's message queue.
		if (FirstEncounterManager.firstEncounterWithSpinnerSign(getContext())) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					performClick();
				}
			}, 500);
		}
		// The first adapter uses the female icons until setImageForSex replaces it.
		setAdapter(new AdapterSpinnerAstrologicalSign(getContext(),
				R.layout.spinner_entry, m_signs, m_image_female));

		// the first selection is the initial one; later ones mark the spinner as encountered
		setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if (firstCheckWithSignSpinner) {
					FirstEncounterManager
							.checkEncounterWithSpinnerSign(getContext());
				} else {
					firstCheckWithSignSpinner = true;
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	/**
	 * The adapter keeps its icon array fixed, so changing sex needs a new adapter. The old
	 * position is read first and restored afterwards, because setting an adapter can change the
	 * selection. The array choice repeats the rule in getResourceIDForSignAndSex, so the two must
	 * change together.
	 */
	public void setImageForSex(Person.Sex sex) {
		int current = getSelectedItemPosition();

        Integer[] image_array;

        if (!getContext().getPackageName().equals("com.ixdalio.horoscope") && sex != null) {
            image_array = (sex == Person.Sex.FEMALE ? m_image_female
                    : m_image_male);
        } else {
            image_array = m_image_male_my;
        }
		setAdapter(new AdapterSpinnerAstrologicalSign(getContext(),
				R.layout.spinner_entry, m_signs, image_array));
		setSelection(current);
	}
	
	public Person.AstrologicalSign getSign()
	{
		// With nothing selected the position is −1, and the static mapping below returns ARIES.
		return getSignForSpinnerSelectedPosition(getSelectedItemPosition());
	}

	public void setSign(Person.AstrologicalSign as, boolean animate)
	{
		int p = getPositionForSign(as);
		setSelection(p, animate);
	}
	
	
	/**
	 * Relies on the enum order matching the list order; getSignForSpinnerSelectedPosition is its
	 * inverse for positions 0 to 11.
	 */
	public int getPositionForSign(Person.AstrologicalSign as)
	{
		return as.ordinal();
	}
	
	/**
	 * Positions outside 0 to 11 keep the ARIES default.
	 */
	public static Person.AstrologicalSign getSignForSpinnerSelectedPosition(int i_position) {
		Person.AstrologicalSign sign = Person.AstrologicalSign.ARIES;

		switch (i_position) {
		case 0:
			sign = Person.AstrologicalSign.ARIES;
			break;
		case 1:
			sign = Person.AstrologicalSign.TAURUS;
			break;
		case 2:
			sign = Person.AstrologicalSign.GEMINI;
			break;
		case 3:
			sign = Person.AstrologicalSign.CANCER;
			break;
		case 4:
			sign = Person.AstrologicalSign.LEO;
			break;
		case 5:
			sign = Person.AstrologicalSign.VIRGO;
			break;
		case 6:
			sign = Person.AstrologicalSign.LIBRA;
			break;
		case 7:
			sign = Person.AstrologicalSign.SCORPIO;
			break;
		case 8:
			sign = Person.AstrologicalSign.SAGITTARIUS;
			break;
		case 9:
			sign = Person.AstrologicalSign.CAPRICORN;
			break;
		case 10:
			sign = Person.AstrologicalSign.AQUARIUS;
			break;
		case 11:
			sign = Person.AstrologicalSign.PISCES;
			break;
		}
		return sign;
	}

	final class AdapterSpinnerAstrologicalSign extends ArrayAdapter<String> {

		private Integer[] mImage;

		public AdapterSpinnerAstrologicalSign(Context context, int res_id,
				String[] signs, Integer[] image) {
			super(context, res_id, signs);
			mImage = image;
		}

		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Reuses a recycled row when given one, otherwise inflates spinner_entry. Both the closed
		 * spinner and the dropdown rows go through here, so they look the same. The label comes
		 * from the outer m_signs, the same array passed to super.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			View layout;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = inflater.inflate(R.layout.spinner_entry, parent, false);
			} else {
				layout = convertView;
			}

			((TextView) layout.findViewById(R.id.text)).setText(m_signs[position]);

			ImageView iv = layout.findViewById(R.id.icon);
			iv.setImageResource(mImage[position]);

			return layout;
		}
	}

}
