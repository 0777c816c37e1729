package com.norvivia.app.brassheritage.LessonCreator;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.raodevs.touchdraw.TouchDrawView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Whiteboard of a smart lesson, replayed in step with the lesson video (times are video
 * milliseconds). The drawing files of a lesson archive:
 * data.txt     one stroke per line: timeMs|colour|width|x1,y1;x2,y2;...  (colour #RRGGBB or
 *              #AARRGGBB, width and points in board pixels, timeMs when the stroke was drawn)
 * manifest.txt {"slides":[{"time":ms,"position":slideIndex},...]}: when each slide came up.
 * The board shows the strokes drawn since the current slide came up; a slide switch starts a
 * clean board.
 */
public abstract class WhiteBoardActivity extends ManagedActivity {
    public DrawingDatabaseHelper drawingDatabaseHelper = new DrawingDatabaseHelper();
    public SeekBar seek_bar_full;
    public TextView txt_current_duration_full, txt_total_duration_full;
    public View touchmain;
    public TouchDrawView touchDrawView;
    public boolean usingOldRecorder = false;
    public boolean isDataLoaded = false;

    public void setUpListeners() {
        seek_bar_full = findViewById(R.id.seek_bar_full);
        txt_current_duration_full = findViewById(R.id.txt_current_duration_full);
        txt_total_duration_full = findViewById(R.id.txt_total_duration_full);
    }

    /**
     * The player keeps one board for all slides (cleared at each slide switch), so there are no
     * pages to set up.
     */
    public void setUpPager() {
    }

    public void setUpWhiteBoard() {
        touchmain = findViewById(R.id.touchmain);
        touchDrawView = touchmain.findViewById(R.id.touch_draw_view);
    }

    public void cleanWhiteBoards() {
        touchDrawView.clear();
    }

    /**
     * Draws every stroke recorded up to timeMs that is not on the board yet.
     */
    public void drawPath(String timeMs) {
        long time = Long.parseLong(timeMs);
        if (drawingDatabaseHelper.startsNewBoard(time)) {
            cleanWhiteBoards();
        }
        ArrayList<Stroke> strokes = drawingDatabaseHelper.findStrokesUntil(time);
        for (Stroke stroke : strokes) {
            touchDrawView.setPaintColor(stroke.colour);
            touchDrawView.setStrokeWidth(stroke.width);
            touchDrawView.addStroke(stroke.points);
        }
        if (!strokes.isEmpty()) {
            resizeVideo();
        }
    }

    /**
     * Loads the lesson's data.txt and manifest.txt. Runs on a background thread.
     */
    public void uploadData(InputStream data, String manifest) {
        drawingDatabaseHelper.load(data, manifest);
        isDataLoaded = true;
    }

    /**
     * Called whenever strokes are drawn on the board.
     */
    public void resizeVideo() {
    }

    public abstract int getAttachmentCount();

    public abstract boolean isReadOnly();

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    static class Stroke {
        long time;
        int colour;
        float width;
        float[] points;
    }

    static class SlideSwitch {
        long time;
        String position;
    }

    /**
     * Holds the strokes and slide switches of the lesson, in time order, and how far the replay
     * has got.
     */
    public static class DrawingDatabaseHelper {
        final ArrayList<Stroke> strokes = new ArrayList<>();
        final ArrayList<SlideSwitch> slideSwitches = new ArrayList<>();
        /**
         * Slide switch the board shows, the next stroke to draw and the slide switch last
         * reported. -2 = nothing yet.
         */
        int boardSlide = -2;
        int nextStroke = 0;
        int shownSlide = -2;

        void load(InputStream data, String manifest) {
            strokes.clear();
            slideSwitches.clear();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(data));
                String line;
                while ((line = reader.readLine()) != null) {
                    try {
                        String[] parts = line.trim().split("\\|");
                        Stroke stroke = new Stroke();
                        stroke.time = Long.parseLong(parts[0]);
                        stroke.colour = Color.parseColor(parts[1]);
                        stroke.width = Float.parseFloat(parts[2]);
                        String[] points = parts[3].split(";");
                        stroke.points = new float[points.length * 2];
                        for (int i = 0; i < points.length; i++) {
                            String[] xy = points[i].split(",");
                            stroke.points[i * 2] = Float.parseFloat(xy[0]);
                            stroke.points[i * 2 + 1] = Float.parseFloat(xy[1]);
                        }
                        strokes.add(stroke);
                    } catch (Exception ignored) {
                    }
                }
                reader.close();
            } catch (IOException e) {
                Log.d("WhiteBoardActivity", "could not read drawing data " + e);
            }
            Collections.sort(strokes, (a, b) -> Long.compare(a.time, b.time));

            try {
                JSONArray slides = new JSONObject(manifest).getJSONArray("slides");
                for (int i = 0; i < slides.length(); i++) {
                    SlideSwitch slideSwitch = new SlideSwitch();
                    slideSwitch.time = slides.getJSONObject(i).getLong("time");
                    slideSwitch.position = slides.getJSONObject(i).getString("position");
                    slideSwitches.add(slideSwitch);
                }
            } catch (Exception e) {
                Log.d("WhiteBoardActivity", "no slide times in manifest " + e);
            }
            Collections.sort(slideSwitches, (a, b) -> Long.compare(a.time, b.time));
            refreshDatabases();
        }

        /**
         * Starts the replay over, e.g. after a seek.
         */
        public void refreshDatabases() {
            boardSlide = -2;
            nextStroke = 0;
            shownSlide = -2;
        }

        public String getLastSlideTime() {
            return slideSwitches.isEmpty() ? "0" : String.valueOf(slideSwitches.get(slideSwitches.size() - 1).time);
        }

        /**
         * The slide that is up at the given time, if it has not been reported since the last
         * refresh.
         */
        public ArrayList<String> findSingleSlidePositionsWithTime(String milliseconds) {
            ArrayList<String> positions = new ArrayList<>();
            int slide = findSlideAt(Long.parseLong(milliseconds));
            if (slide >= 0 && slide != shownSlide) {
                shownSlide = slide;
                positions.add(slideSwitches.get(slide).position);
            }
            return positions;
        }

        /**
         * True when the slide up at the given time is not the one on the board: the board must
         * be cleaned and the strokes of that slide drawn from the start.
         */
        boolean startsNewBoard(long time) {
            int slide = findSlideAt(time);
            if (slide == boardSlide) {
                return false;
            }
            boardSlide = slide;
            long slideStart = slide < 0 ? Long.MIN_VALUE : slideSwitches.get(slide).time;
            nextStroke = 0;
            while (nextStroke < strokes.size() && strokes.get(nextStroke).time < slideStart) {
                nextStroke++;
            }
            return true;
        }

        ArrayList<Stroke> findStrokesUntil(long time) {
            ArrayList<Stroke> found = new ArrayList<>();
            while (nextStroke < strokes.size() && strokes.get(nextStroke).time <= time) {
                found.add(strokes.get(nextStroke));
                nextStroke++;
            }
            return found;
        }

        private int findSlideAt(long time) {
            int slide = -1;
            for (int i = 0; i < slideSwitches.size() && slideSwitches.get(i).time <= time; i++) {
                slide = i;
            }
            return slide;
        }
    }
}
