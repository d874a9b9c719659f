package com.ixdalio.ellehoroscopelib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ixdalio.ellehoroscopelib.horoscope_content_manager.models.Biorythm;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Custom View that draws biorhythm curves around a display date
 */
public class BiorythmGraphView extends View {

    private static final boolean LOG = false;
    // Configuration des périodes
    private static final int DAYS_BEFORE = 10;
    private static final int DAYS_AFTER = 10;
    /**
     * Index DAYS_BEFORE (10) of each curve array is the display date; indexes 0 and 20 are its ten
     * days either side.
     */
    private static final int TOTAL_DAYS = DAYS_BEFORE + 1 + DAYS_AFTER; // 21 jours au total
    // Marges et dimensions
    private static final float MARGIN_RATIO = 0.05f; // 5% de marge
    private static final float GRID_HEIGHT_RATIO = 0.8f; // 80% de la hauteur pour la grille
    private static final float DATES_HEIGHT_RATIO = 0.1f; // 10% de la hauteur pour les dates
    /**
     * Layout for height 1000: grid from 50 to 850, dates band from 850 to 950, 50 left below.
     */
    private static final float PHASE_VISIBLE_RATIO = 0.4f;
    private Date birthDate;
    private Date displayDate;
    private Paint negativePhasePaint;
    private Paint criticalPhasePaint;
    private Map<Biorythm.Type, Paint> curvePaints;
    private Paint gridPaint;
    private Paint criticalPaint;
    private Paint textPaint;
    private Map<Biorythm.Type, float[]> curveValues;

    public BiorythmGraphView(Context context) {
        super(context);
        init();
    }

    public BiorythmGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BiorythmGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initialisation des paints et valeurs par défaut
     */
    private void init() {
        // Dates par défaut
        birthDate = new Date();
        displayDate = new Date();

        // Paint pour la phase négative (blanc semi-transparent)
        negativePhasePaint = new Paint();
        negativePhasePaint.setColor(Color.WHITE);
        negativePhasePaint.setAlpha(30); // alpha 30/255
        negativePhasePaint.setStyle(Paint.Style.FILL);

        // Paint pour la phase critique au milieu (blanc à 100%)
        criticalPhasePaint = new Paint();
        criticalPhasePaint.setColor(Color.WHITE);
        criticalPhasePaint.setStyle(Paint.Style.FILL);

        // Paints pour les courbes
        curvePaints = new HashMap<>();
        for (Biorythm.Type type : Biorythm.Type.values()) {
            Paint paint = new Paint();
            paint.setColor(Biorythm.getColor(getContext(), type));
            paint.setStrokeWidth(6);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            curvePaints.put(type, paint);
        }

        // Paint pour la grille
        gridPaint = new Paint();
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(2);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);

        // Paint pour les lignes critiques
        criticalPaint = new Paint();
        criticalPaint.setColor(Color.WHITE);
        criticalPaint.setStrokeWidth(2);
        criticalPaint.setStyle(Paint.Style.STROKE);
        criticalPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        criticalPaint.setAntiAlias(true);

        // Paint pour le texte
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        // Initialiser les maps
        curveValues = new HashMap<>();

        // Calculer les valeurs initiales
        calculateValues();
    }

    /**
     * Définit la date de naissance
     */
    public void setBirthDate(Date date) {
        // Date must be non-null: calculateValues reads it at once.
        this.birthDate = date;
        calculateValues();
        invalidate();
    }

    /**
     * Définit la date d'affichage (le milieu des 21 jours)
     */
    public void setDisplayDate(Date date) {
        this.displayDate = date;
        calculateValues();
        invalidate();
    }

    /**
     * Calcule les valeurs des courbes pour toute la période
     */
    private void calculateValues() {
        // Calculer le nombre de jours depuis la naissance
        int daysSinceBirth = calculateDaysSinceBirth();

        // Générer les valeurs pour chaque courbe
        for (Biorythm.Type type : Biorythm.Type.values()) {
            curveValues.put(type, generateCurve(daysSinceBirth, type));
        }
    }

    /**
     * Calcule le nombre de jours entre la naissance et la date d'affichage
     */
    private int calculateDaysSinceBirth() {
        long diff = displayDate.getTime() - birthDate.getTime();
        // Whole days by truncation: 36 hours (129,600,000 ms) gives 1; a birth date after the
        // display date gives a negative count.
        return (int) (diff / (24 * 60 * 60 * 1000));
    }

    /**
     * Génère les valeurs d'une courbe sinusoïdale
     */
    private float[] generateCurve(int daysSinceBirth, Biorythm.Type type) {
        float[] values = new float[TOTAL_DAYS];
        int period = getPeriodForType(type);

        for (int i = 0; i < TOTAL_DAYS; i++) {
            // Day relative to birth for point i: with daysSinceBirth 100, i 0 is day 90 and i 20
            // is day 110.
            int day = daysSinceBirth + i - DAYS_BEFORE;
            // A full cycle every period days: on day 23 the physical curve is back to sin(2π).
            double angle = (2 * Math.PI * day) / period;
            values[i] = (float) Math.sin(angle);
        }

        return values;
    }

    /**
     * Retourne la période pour chaque type de biorythme
     */
    private int getPeriodForType(Biorythm.Type type) {
        switch (type) {
            case PHYSICAL:
                return 23;
            case EMOTIONAL:
                return 28;
            case INTELLECTUAL:
                return 33;
            // Any type not listed falls back to the physical period of 23 days.
            default:
                return 23;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        float marginY = height * MARGIN_RATIO;
        float gridHeight = height * GRID_HEIGHT_RATIO;
        float datesHeight = height * DATES_HEIGHT_RATIO;

        // Dessiner les arrière-plans de phase
        drawPhaseBackgrounds(canvas, width, marginY, gridHeight);

        // Dessiner la grille
        drawGrid(canvas, width, marginY, gridHeight);

        // Dessiner les courbes
        drawCurves(canvas, width, marginY, gridHeight);

        // Dessiner les lignes critiques
        drawCriticalLines(canvas, width, marginY, gridHeight);

        // Dessiner les dates sous le graphique
        drawDateLabels(canvas, width, marginY, gridHeight, datesHeight);
    }

    /**
     * Dessine l'arrière-plan de la phase négative et la phase critique au milieu
     */
    private void drawPhaseBackgrounds(Canvas canvas, float width, float marginY, float gridHeight) {
        float midY = marginY + gridHeight / 2;

        // Phase critique au milieu (fond blanc à 100%)
        canvas.drawRect(0, midY - 2, width, midY + 2, criticalPhasePaint);

        // Phase négative (en bas) - couche semi-transparente
        canvas.drawRect(0, midY, width, marginY + gridHeight, negativePhasePaint);
    }

    /**
     * Dessine la grille (bords + ligne médiane + ligne verticale)
     */
    private void drawGrid(Canvas canvas, float width, float marginY, float gridHeight) {
        float startY = marginY;
        float midY = marginY + gridHeight / 2;
        float endY = marginY + gridHeight;

        // Bords horizontaux
        canvas.drawLine(0, startY, width, startY, gridPaint);        // Bord supérieur
        canvas.drawLine(0, midY, width, midY, gridPaint);            // Ligne médiane
        canvas.drawLine(0, endY, width, endY, gridPaint);            // Bord inférieur

        // Ligne verticale au milieu (jour affiché)
        float centerX = width / 2; // Position du jour affiché au milieu
        canvas.drawLine(centerX, startY, centerX, endY, gridPaint);
    }

    /**
     * Dessine toutes les courbes
     */
    private void drawCurves(Canvas canvas, float width, float marginY, float gridHeight) {
        float midY = marginY + gridHeight / 2;
        // With values in [-1, 1] this keeps curves within 0.4 of the grid height of midY, inside
        // the grid bounds.
        float amplitude = gridHeight * 0.4f; // 40% de la hauteur de la grille

        // Dessiner chaque courbe
        for (Biorythm.Type type : Biorythm.Type.values()) {
            float[] values = curveValues.get(type);
            Paint paint = curvePaints.get(type);
            drawCurve(canvas, values, paint, width, midY, amplitude, marginY, marginY + gridHeight);
        }
    }

    /**
     * Dessine une courbe sinusoïdale complète
     */
    private void drawCurve(Canvas canvas, float[] values, Paint paint, float width, float midY,
                           float amplitude, float minY, float maxY) {
        Path path = new Path();
        // 21 points across 20 gaps span the full width: width 420 gives 21 px per day.
        float segmentWidth = width / (TOTAL_DAYS - 1);

        for (int i = 0; i < values.length; i++) {
            // Position horizontale : de 0 à width
            float x = i * segmentWidth;
            // Position verticale : inverser (y = midY - value * amplitude)
            float y = midY - values[i] * amplitude;

            // S'assurer que le point reste dans les limites
            y = Math.max(minY, Math.min(maxY, y));

            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }

        // Dessiner uniquement le contour de la courbe
        canvas.drawPath(path, paint);
    }

    /**
     * Dessine les lignes critiques (pointillées au milieu, en haut et en bas de la grille)
     */
    private void drawCriticalLines(Canvas canvas, float width, float marginY, float gridHeight) {
        float midY = marginY + gridHeight / 2;

        // Ligne critique milieu
        canvas.drawLine(0, midY, width, midY, criticalPaint);

        // Ligne critique haut
        canvas.drawLine(0, marginY, width, marginY, criticalPaint);

        // Ligne critique bas
        float criticalY2 = marginY + gridHeight;
        canvas.drawLine(0, criticalY2, width, criticalY2, criticalPaint);
    }

    /**
     * Dessine les dates sous le graphique
     */
    private void drawDateLabels(Canvas canvas, float width, float marginY, float gridHeight, float datesHeight) {
        float gridBottomY = marginY + gridHeight;
        // Same spacing as the curves so each label sits under its day's point.
        float segmentWidth = width / (TOTAL_DAYS - 1);

        // Calculer la date de départ (10 jours avant la date d'affichage)
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(displayDate);
        // Walk starts at index 0, ten days before the display date.
        calendar.add(Calendar.DAY_OF_MONTH, -DAYS_BEFORE);

        // Dessiner une date tous les 2 jours, en commençant du début
        for (int i = 0; i < TOTAL_DAYS; i++) {
            // Afficher seulement une date tous les 2 jours, et exclure le premier et dernier
            if ((i - DAYS_BEFORE) % 2 == 0 && i > 0 && i < TOTAL_DAYS - 1) {
                float x = i * segmentWidth;
                // Baseline is set half a text size below the middle of the dates band, to centre
                // the text vertically.
                float y = gridBottomY + datesHeight / 2 + textPaint.getTextSize() / 2;

                String dateText = String.format(Locale.US, "%d/%d", calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1);
                canvas.drawText(dateText, x, y, textPaint);
            }

            // Passer au jour suivant
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Méthodes utilitaires publiques
     */
    public float getValue(Biorythm.Type type) {
        // Returns the display-date value, in [-1, 1].
        float[] values = curveValues.get(type);
        // Retourner la valeur du jour central (index 10)
        return values[DAYS_BEFORE];
    }

    public String getState(Biorythm.Type type) {
        float value = getValue(type);
        // Classifies by the sign of the centre value only; exactly 0 is the critical phase.
        if (value > 0) {
            return "Phase de pic";
        } else if (value < 0) {
            return "Phase basse";
        } else {
            return "Phase critique";
        }
    }
}
