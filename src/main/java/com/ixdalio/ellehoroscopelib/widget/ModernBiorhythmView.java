/*
 * Draws a 31-day biorhythm chart centred on a display date, with one sine curve per Biorythm.Type
 * over tinted bands, a frame, dashed reference lines and date labels every fifth day. Setting
 * either date recomputes every curve into curveValues and invalidates the view. onDraw only reads
 * those cached arrays, so no curve math runs while drawing. Layers are painted back to front in a
 * fixed order, and every x position uses the same width/30 step, so index 15 falls on the centre
 * line. getValue and getState read the cached centre sample for the display date.
 */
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
import java.util.Map;

public class ModernBiorhythmView extends View {
    
    private static final boolean LOG = false;
    
    // Configuration visuelle
    private static final float MARGIN_RATIO = 0.05f;        // Marge de 5% en haut
    /**
     * Heights are fractions of the view height: a 5% top margin, an 80% grid, then a 10% date band
     * below the grid, leaving the last 5% empty. Example with height 1000: the grid spans 50 to
     * 850 and the labels sit near 900.
     */
    private static final float DATES_HEIGHT_RATIO = 0.1f;  // 10% de la hauteur pour les dates
    private static final float GRID_HEIGHT_RATIO = 0.8f;    // 80% de la hauteur pour la grille
    /**
     * With a 40% amplitude, a value of ±1 lands 10% of the grid height inside the top or bottom
     * line. For example, a grid of 800 px gives an amplitude of 320 px.
     */
    private static final float PHASE_VISIBLE_RATIO = 0.4f; // Amplitude des courbes : 40% de la hauteur de la grille
    
    // Fenêtre de jours affichée
    
    private static final int DAYS_BEFORE = 15;    // 15 jours avant
    private static final int DAYS_AFTER = 15;     // 15 jours après
    /**
     * Index DAYS_BEFORE (15) of each curve array is the display date, index 0 is 15 days before it
     * and index 30 is 15 days after it.
     */
    private static final int TOTAL_DAYS = DAYS_BEFORE + DAYS_AFTER + 1; // 31 jours au total
    
    // Données
    private Date birthDate;
    /**
     * Both dates start as the creation time and must stay non-null, because
     * calculateDaysSinceBirth calls getTime on each.
     */
    private Date displayDate;
    /**
     * Holds one array of TOTAL_DAYS sine samples per type, rebuilt whenever a date changes;
     * drawCurves and getValue read it.
     */
    private Map<Biorythm.Type, float[]> curveValues;
    
    // Paints
    private Paint gridPaint;
    private Paint criticalPaint;
    private Paint textPaint;
    private Paint positivePhasePaint;
    private Paint negativePhasePaint;
    private Paint criticalPhasePaint;
    private Map<Biorythm.Type, Paint> curvePaints;
    
    public ModernBiorhythmView(Context context) {
        super(context);
        init();
    }
    
    public ModernBiorhythmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public ModernBiorhythmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    private void init() {
        birthDate = new Date();
        displayDate = new Date();

        // Initialisation des paints pour les phases
        positivePhasePaint = new Paint();
        // An alpha of 30 out of 255 keeps the green, red and yellow bands faint, so the curves and
        // lines drawn later stay visible over them.
        positivePhasePaint.setColor(Color.argb(30, 0, 255, 0));
        positivePhasePaint.setStyle(Paint.Style.FILL);

        negativePhasePaint = new Paint();
        negativePhasePaint.setColor(Color.argb(30, 255, 0, 0));
        negativePhasePaint.setStyle(Paint.Style.FILL);

        criticalPhasePaint = new Paint();
        criticalPhasePaint.setColor(Color.argb(30, 255, 255, 0));
        criticalPhasePaint.setStyle(Paint.Style.FILL);

        // Initialisation des paints pour les courbes
        curvePaints = new HashMap<>();
        for (Biorythm.Type type : Biorythm.Type.values()) {
            Paint paint = new Paint();
            // Curve colours come from Biorythm.getColor, so each type keeps one colour. The lookup
            // needs a Context, which the super constructor has already stored before init runs.
            paint.setColor(Biorythm.getColor(getContext(), type));
            paint.setStrokeWidth(8f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            curvePaints.put(type, paint);
        }

        // Paint pour la grille
        gridPaint = new Paint();
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(2f);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);

        // Paint pour les lignes critiques
        criticalPaint = new Paint();
        criticalPaint.setColor(Color.YELLOW);
        criticalPaint.setStrokeWidth(2f);
        criticalPaint.setStyle(Paint.Style.STROKE);
        // The 10 px on, 10 px off dash lets the white grid lines drawn earlier show through the
        // gaps.
        criticalPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        criticalPaint.setAntiAlias(true);

        // Paint pour le texte
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        curveValues = new HashMap<>();
        // Both dates were just set to the current time, so the initial curves start at day 0 and
        // every centre sample is sin(0) = 0.
        calculateValues();
    }

    /**
     * Replaces the birth date, rebuilds the curves synchronously, then invalidate schedules a
     * redraw; setDisplayDate follows the same steps.
     */
    public void setBirthDate(Date date) {
        this.birthDate = date;
        calculateValues();
        invalidate();
    }

    public void setDisplayDate(Date date) {
        this.displayDate = date;
        calculateValues();
        invalidate();
    }

    private void calculateValues() {
        int daysSinceBirth = calculateDaysSinceBirth();
        
        for (Biorythm.Type type : Biorythm.Type.values()) {
            curveValues.put(type, generateCurve(daysSinceBirth, type));
        }
    }

    private int calculateDaysSinceBirth() {
        long diff = displayDate.getTime() - birthDate.getTime();
        // Counts whole 24-hour blocks between the two instants, truncated toward zero: 36 hours
        // gives 1 and −36 hours gives −1. A display date before the birth date therefore gives a
        // negative count, which the sine handles. The divisor 86,400,000 fits in an int, and the
        // subtraction is done on longs.
        return (int) (diff / (1000 * 60 * 60 * 24));
    }

    /**
     * Samples sin(2π·day/period) for the 31 days around the display date, giving values in [−1, 1]
     * that cross zero every half period. Example with daysSinceBirth 0 and period 23: index 15
     * gives sin(0) = 0, and index 21 (day 6) gives sin(2π·6/23) ≈ 0.998.
     */
    private float[] generateCurve(int daysSinceBirth, Biorythm.Type type) {
        float[] values = new float[TOTAL_DAYS];
        int period = getPeriodForType(type);
        
        for (int i = 0; i < TOTAL_DAYS; i++) {
            // Calcul du jour relatif par rapport à la date d'affichage
            int relativeDay = daysSinceBirth + (i - DAYS_BEFORE);
            // Normalisation de la phase entre -1 et 1
            values[i] = (float) Math.sin(2 * Math.PI * relativeDay / period);
        }
        
        return values;
    }

    /**
     * Cycle lengths in days; any type outside the three named cases falls back to 23.
     */
    private int getPeriodForType(Biorythm.Type type) {
        switch (type) {
            case PHYSICAL:
                return 23;
            case EMOTIONAL:
                return 28;
            case INTELLECTUAL:
                return 33;
            default:
                return 23;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers are drawn in this order so later ones sit on top: tinted bands, white grid,
        // curves, dashed lines over the grid, then labels.
        super.onDraw(canvas);
        
        float width = getWidth();
        float height = getHeight();
        // Example with height 1000: margin 50, a grid from 50 to 850 with its centre at 450, and a
        // date band 100 px tall.
        float margin = height * MARGIN_RATIO;
        float gridHeight = height * GRID_HEIGHT_RATIO;
        
        // Dessin des zones de phase (fonds colorés)
        drawPhaseBackgrounds(canvas, width, margin, gridHeight);
        
        // Dessin de la grille
        drawGrid(canvas, width, margin, gridHeight);
        
        // Dessin des courbes
        drawCurves(canvas, width, margin, gridHeight);
        
        // Dessin des lignes critiques
        drawCriticalLines(canvas, width, margin, gridHeight);
        
        // Dessin des dates
        drawDateLabels(canvas, width, margin, gridHeight, height * DATES_HEIGHT_RATIO);
    }

    private void drawPhaseBackgrounds(Canvas canvas, float width, float margin, float gridHeight) {
        // The upper half of the grid gets the green tint and the lower half the red. A 4 px yellow
        // strip straddles the zero line, overlapping each half by 2 px.
        float centerY = margin + gridHeight / 2;
        
        // Phase positive (fond vert clair)
        canvas.drawRect(0, margin, width, centerY, positivePhasePaint);
        
        // Zone critique centrale (bande jaune)
        float criticalHeight = 4f;
        canvas.drawRect(0, centerY - criticalHeight/2, width, centerY + criticalHeight/2, criticalPhasePaint);
        
        // Phase de baisse (fond rouge clair)
        canvas.drawRect(0, centerY, width, margin + gridHeight, negativePhasePaint);
    }

    private void drawGrid(Canvas canvas, float width, float margin, float gridHeight) {
        float centerY = margin + gridHeight / 2;
        float bottomY = margin + gridHeight;
        
        // Ligne supérieure du graphique (maximum)
        canvas.drawLine(0, margin, width, margin, gridPaint);
        
        // Ligne centrale (zéro)
        canvas.drawLine(0, centerY, width, centerY, gridPaint);
        
        // Ligne inférieure du graphique (minimum)
        canvas.drawLine(0, bottomY, width, bottomY, gridPaint);
        
        // Ligne verticale au milieu (aujourd'hui)
        float todayX = width / 2;
        // The vertical line at width/2 matches the x of curve index 15, the display date, because
        // drawCurve spaces 31 points in width/30 steps.
        canvas.drawLine(todayX, margin, todayX, bottomY, gridPaint);
    }

    private void drawCurves(Canvas canvas, float width, float margin, float gridHeight) {
        float centerY = margin + gridHeight / 2;
        float verticalScale = gridHeight * PHASE_VISIBLE_RATIO; // L'amplitude des courbes
        
        for (Biorythm.Type type : Biorythm.Type.values()) {
            float[] values = curveValues.get(type);
            Paint paint = curvePaints.get(type);
            drawCurve(canvas, values, paint, width, centerY, verticalScale, margin, margin + gridHeight);
        }
    }

    private void drawCurve(Canvas canvas, float[] values, Paint paint, float width, 
                          float centerY, float verticalScale, float top, float bottom) {
        Path path = new Path();
        // 31 samples make 30 gaps, so the first point sits at x = 0 and the last at x = width; a
        // width of 600 gives 20 px per day.
        float xScale = width / (float)(TOTAL_DAYS - 1);
        
        for (int i = 0; i < values.length; i++) {
            // Screen y grows downward, so a positive value is subtracted to rise above centreY.
            // With a grid of 800 and a centre at 450, value 1 lands at y = 130 and −1 at y = 770.
            // The clamp to top and bottom only takes effect for values beyond ±1.25, which sine
            // samples never reach.
            float x = i * xScale;
            // y = centerY - value * verticalScale
            // pour indexer de centerY (value = 0) vers top/bottom (value = ±1)
            float y = centerY - values[i] * verticalScale;
            
            // Limiter la courbe au cadre (top-bottom)
            y = Math.max(top, Math.min(bottom, y));
            
            // The first sample starts the path and each later sample adds a straight segment, so
            // the curve is a polyline through one point per day.
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        
        canvas.drawPath(path, paint);
    }

    private void drawCriticalLines(Canvas canvas, float width, float margin, float gridHeight) {
        // These dashed yellow lines lie exactly on the white top, zero and bottom grid lines drawn
        // in drawGrid.
        float centerY = margin + gridHeight / 2;
        
        // Ligne critique centrale (jours transitions)
        canvas.drawLine(0, centerY, width, centerY, criticalPaint);
        
        // Ligne critique au top (pic)
        canvas.drawLine(0, margin, width, margin, criticalPaint);
        
        // Ligne critique au bottom (creux)
        float bottomY = margin + gridHeight;
        canvas.drawLine(0, bottomY, width, bottomY, criticalPaint);
    }

    private void drawDateLabels(Canvas canvas, float width, float margin, float gridHeight, float datesHeight) {
        float bottomY = margin + gridHeight;
        // Uses the same step as drawCurve, so each label sits under its day's curve point.
        float xScale = width / (float)(TOTAL_DAYS - 1);
        // Dessiner les dates tous les 5 jours
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(displayDate);
        // The calendar starts at index 0's date and advances one day on every iteration, labelled
        // or not, so it stays aligned with i. Labels fall at i = 0, 5, …, 30, seven in all, with i
        // = 15 being the display date.
        calendar.add(Calendar.DAY_OF_MONTH, -DAYS_BEFORE);
        
        for (int i = 0; i < TOTAL_DAYS; i++) {
            if (i % 5 == 0) {
                float x = i * xScale;
                // Calendar.MONTH is zero-based, hence the +1; the text is day/month without
                // padding, e.g. 5/3.
                String dateStr = String.format("%d/%d", 
                    calendar.get(Calendar.DAY_OF_MONTH), 
                    calendar.get(Calendar.MONTH) + 1);
                // Text is centre-aligned horizontally. Adding half the text size to the band's
                // midpoint roughly centres the baseline vertically in the date band.
                canvas.drawText(dateStr, x, bottomY + datesHeight/2 + textPaint.getTextSize()/2, textPaint);
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    // Méthodes utilitaires pour obtenir les valeurs actuelles
    public float getValue(Biorythm.Type type) {
        // The sample at index 15 is the display date's value, computed at the last date change
        // rather than at call time.
        return curveValues.get(type)[DAYS_BEFORE]; // Valeur pour aujourd'hui
    }

    public String getState(Biorythm.Type type) {
        // Only an exact 0 counts as critical, as with sin(0) when the day count is 0. Any other
        // sample falls into one of the two other phases.
        float value = getValue(type);
        if (value > 0) {
            return "Phase de pic";
        } else if (value < 0) {
            return "Phase basse";
        } else {
            return "Phase critique";
        }
    }
}
