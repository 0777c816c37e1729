/*
 * Builds the marketplace home header: getHeader inflates one layout and fills five lists in it,
 * each backed by a DynamicRecyclerAdapter. The first two rows hold fixed shortcut tiles, and a
 * click on one passes through managedActivity.checkAppAccess before the tile's action runs. The
 * third row shows campus deals and the last two show course groups. These rows are filled later
 * from server responses, which update the adapter's list in place and then call
 * notifyDataSetChanged. Every loader looks up its views in headerView, so getHeader must inflate
 * it before calling them.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.app.brassheritage.Assessment.AssessmentTypePickerActivity;
import com.norvivia.app.brassheritage.Assessment.ClassPickerActivity;
import com.norvivia.app.brassheritage.Explore.DownloadedLessonsActivity;
import com.norvivia.app.brassheritage.Explore.OrientationActivity;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.Object.Word;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.TopicViewer.RecentlyWatchedActivity;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter;
import com.norvivia.app.brassheritage.Utils.Entry;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MarketPlaceHeaderView {
    ManagedActivity managedActivity;
    View headerView;
    /**
     * Backing list of the deals grid. The deals adapter wraps this same instance, so
     * loadCampusDeals refills it rather than replacing it.
     */
    ArrayList<Entry> campusDealArray = new ArrayList<>();

    public MarketPlaceHeaderView(ManagedActivity managedActivity) {
        this.managedActivity = managedActivity;
    }

    /**
     * Each call inflates a new header and issues every row's requests again; afterwards headerView
     * and the deals adapter field point at the newest header.
     */
    public View getHeader() {
        headerView = managedActivity.getLayoutInflater().inflate(R.layout.market_home_header, null);

        loadRecyclerA();
        loadRecyclerB();
        loadRecyclerC();
        // The two group rows share one loader. The second argument becomes both the request's
        // position parameter and part of the cache name, so the two rows load separate lists.
        loadGroupRecycler(headerView.findViewById(R.id.recycler_d), 0);
        loadGroupRecycler(headerView.findViewById(R.id.recycler_e), 1);

        return headerView;
    }


    private void loadRecyclerA() {
        RecyclerView a_rec = headerView.findViewById(R.id.recycler_a);
        ArrayList<Entry> entries = new ArrayList<>();
        // The hint binding in getView assumes this tile stays at position 0.
        entries.add(new Entry("Word of the Day", "", R.drawable.students, () -> {
            loadWordOfTheDay();
        }));
        entries.add(new Entry("Orientation", "", R.drawable.students, () -> {
            managedActivity.startActivity(OrientationActivity.class);
        }));



        DynamicRecyclerAdapter dynamicRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity, entries) {
            @Override
            public int getLayout() {
                return R.layout.market_item_a;
            }

            @Override
            public void getView(int i, Object object, View view) {
                Entry entry = (Entry) object;
                TextView textView = view.findViewById(R.id.text_view);
                textView.setText(entry.getText());

                // Shows the hint badge only on the first tile, and only while no word of the day
                // has been recorded for today's date.
                view.findViewById(R.id.top_hint).setVisibility((i == 0 && !isWordOfDayOpened()) ? View.VISIBLE : View.GONE);

                ImageView iv_image = view.findViewById(R.id.my_image);

                if (entry.getImage() != 0) {
                    iv_image.setImageResource(entry.getImage());
                }
                view.setOnClickListener(view1 -> {
                    // Hides the badge at once on tap, even if the access check then stops the
                    // action. It shows again on the next bind if today's word still was not
                    // recorded.
                    view.findViewById(R.id.top_hint).setVisibility(View.GONE);
                    // The tile's action runs only once checkAppAccess calls back.
                    managedActivity.checkAppAccess(new OnActionCompleteListener() {
                        @Override
                        public void onComplete(Object object) {
                            entry.onSideClick();
                        }
                    });
                });

            }

            @Override
            public boolean isFiltered(Object object, String value) {
                return false;
            }

        };

        a_rec.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
        a_rec.setAdapter(dynamicRecyclerAdapter);


    }

    /**
     * Fetches a word and opens the first one parsed. Only after that does it record today's date
     * and the raw response, which hides the hint on later binds.
     */
    private void loadWordOfTheDay() {
        getWordOfTheDay(new OnActionCompleteListener() {
            @Override
            public void onComplete(Object object) {
                // A parse failure or an empty result, where get(0) throws, shows "Could not
                // connect". In either case no word opens and the day's word is not recorded.
                try {
                    ArrayList<Word> wordArrayList = Word.parse((String) object);
                    wordArrayList.get(0).viewWord(managedActivity);
                    managedActivity.global.saverec("word_of_day", Global.getDate());
                    managedActivity.global.saverec("word_of_day_content", (String) object);
                } catch (Exception e) {
                    managedActivity.toast("Could not connect");
                }

            }
        });
    }

    /**
     * Passes the raw response string to the listener. The error listener is empty, so a failed
     * request never reaches the listener and loadWordOfTheDay reacts to nothing.
     */
    void getWordOfTheDay(OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("newfunctions.php?getrandomword=true");
        internetReader.addParams("myid", managedActivity.getCurrentUser().getId());

        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading account details");

        internetReader.setOnInternetCompleteListener(s -> {
            onActionCompleteListener.onComplete(s);
        });
        internetReader.setOnErrorListener(s -> {

        });
        internetReader.start();
    }

    private boolean isWordOfDayOpened() {
        // True only when the stored date equals Global.getDate(), ignoring case, so the hint comes
        // back whenever that date value changes.
        return managedActivity.global.readrec("word_of_day", "").equalsIgnoreCase(Global.getDate());
    }


    private void loadRecyclerB() {
        RecyclerView a_rec = headerView.findViewById(R.id.recycler_b);
        ArrayList<Entry> boardGroupArrayList = new ArrayList<>();
        // Exactly one of the two middle tiles below is added, so this row always holds four
        // entries, and the tile sizing divides by that count.
        boardGroupArrayList.add(new Entry("All Diction\nLessons", "", R.drawable.online_education, () -> {
            managedActivity.startActivity(DMBrowserActivity.class);
        }));
        // assignments
        if (managedActivity.isTeacherLogin()) {
            // Teachers must first pass the server-side assessment check, then the type picker
            // opens in homework mode (is_exam false).
            boardGroupArrayList.add(new Entry("Assessments &\nHome work", "", R.drawable.book_open, () -> checkAssessmentAccess(new OnActionCompleteListener() {
                @Override
                public void onComplete(Object object) {
                    Intent intent1 = new Intent(managedActivity, AssessmentTypePickerActivity.class);
                    intent1.putExtra("is_exam", false);
                    managedActivity.startActivity(intent1);
                }
            })));
        } else {
            boardGroupArrayList.add(new Entry("View\nHome Work", "", R.drawable.exam, () -> {
                // Other users skip that check: school settings are prepared first, then the class
                // picker opens in homework mode.
                managedActivity.prepareSchoolSettings(new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object object) {
                        Intent intent1 = new Intent(managedActivity, ClassPickerActivity.class);
                        intent1.putExtra("is_exam", false);
                        managedActivity.startActivity(intent1);
                    }
                });
            }));
        }

        boardGroupArrayList.add(new Entry("Recently\nWatched", "", R.drawable.subscribe, () -> managedActivity.startActivity(RecentlyWatchedActivity.class)));
        boardGroupArrayList.add(new Entry("Downloaded\nLessons", "", R.drawable.download_button, () -> managedActivity.startActivity(DownloadedLessonsActivity.class)));


        DynamicRecyclerAdapter dynamicRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity, boardGroupArrayList) {
            @Override
            public int getLayout() {
                return R.layout.market_item_b_updated;
            }

            @Override
            public void getView(int i, Object object, View view) {

                Entry entry = (Entry) object;
                TextView textView = view.findViewById(R.id.text_view);
                textView.setText(entry.getText());

                ImageView iv_image = view.findViewById(R.id.my_image);
                View wrapper = view.findViewById(R.id.wrapper);
                // The square tiles share the screen width less 150 across all entries. For
                // example, a width of 1080 with four entries gives (1080 - 150) / 4 = 232 on each
                // side.
                int sideLength = (managedActivity.getWidth() - 150) / boardGroupArrayList.size();
                wrapper.getLayoutParams().width = sideLength;
                wrapper.getLayoutParams().height = sideLength;
                if (entry.getImage() != 0) {
                    iv_image.setImageResource(entry.getImage());
                }
                view.setOnClickListener(view1 -> {
                    managedActivity.checkAppAccess(new OnActionCompleteListener() {
                        @Override
                        public void onComplete(Object object) {
                            entry.onSideClick();
                        }
                    });

                });
            }

            @Override
            public boolean isFiltered(Object object, String value) {
                return false;
            }
        };

        a_rec.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
        a_rec.setAdapter(dynamicRecyclerAdapter);
    }

    /**
     * Deals adapter, kept as a field so the loadCampusDeals callback can notify it.
     */
    DynamicRecyclerAdapter dynamicRecyclerAdapter;

    private void loadRecyclerC() {
        RecyclerView a_rec = headerView.findViewById(R.id.recycler_c);
        // Nested scrolling is off, and the main_bg height is set from the deal count, rounded to
        // rows of four, times 250. On the first call the list is still empty, so the height starts
        // at 0; six deals would give round(1.5) = 2 rows, so 500.
        a_rec.setNestedScrollingEnabled(false);

        // campus deals
        int height4x = Math.toIntExact(Math.round(Double.parseDouble(campusDealArray.size() + "") / 4) * 250);
        ((LinearLayout) headerView.findViewById(R.id.main_bg)).getLayoutParams().height = height4x;


        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity, campusDealArray) {
            @Override
            public int getLayout() {
                return R.layout.market_item_c;
            }

            @Override
            public void getView(int i, Object object, View view) {

                Entry entry = (Entry) object;
                TextView textView = view.findViewById(R.id.text_view);
                ImageView iv_image = view.findViewById(R.id.my_image);

                textView.setText(entry.getText());

                // Four image columns share the screen width less 200, so a width of 1080 gives
                // (1080 - 200) / 4 = 220 for each square image.
                int width = (managedActivity.getWidth() - 200) / 4;
                iv_image.getLayoutParams().width = width;
                iv_image.getLayoutParams().height = width;
                // A bundled image is set first. A non-empty URL then loads over it, with
                // one_direction_blur as the placeholder.
                if (entry.getImage() != 0) {
                    iv_image.setImageResource(entry.getImage());
                }
                if (!entry.getImageURL().isEmpty()) {
                    managedActivity.global.loadWebImage(iv_image, entry.getImageURL(), R.drawable.one_direction_blur, managedActivity);
                }
                view.setOnClickListener(view1 -> {
                });
            }

            @Override
            public boolean isFiltered(Object object, String value) {
                return false;
            }
        };
        a_rec.setLayoutManager(dynamicRecyclerAdapter.getDynamicGridLayoutManager(new int[]{4, 4}));
        a_rec.setAdapter(dynamicRecyclerAdapter);

       // Started only after the adapter field is assigned, because its callback calls
       // notifyDataSetChanged on that field.
       loadCampusDeals();
    }

    /**
     * Asks the server whether the assessment feature is enabled for the organization, with a
     * visible progress message. Only a reply equal to OK (ignoring case) runs the listener, with
     * an empty string. Any other reply shows the not-enabled alert, and a failed request shows a
     * toast.
     */
    private void checkAssessmentAccess(OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setKlacifyFunctionUrl("candodictionexam=true");
        internetReader.addParams("clientid", managedActivity.getMyKlacifyAccountSingleton().getOrganizationID());
        internetReader.setOnInternetCompleteListener(s -> {
            if (s.equalsIgnoreCase("OK")) {
                onActionCompleteListener.onComplete("");
            } else {
                managedActivity.showAlert("This feature is not enabled for your school. Contact your school admin");
            }
        });
        internetReader.setProgressMessage("Loading assessment feature");
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(s -> {
            managedActivity.toast("Could not connect");
        });
        internetReader.start();
    }


    /**
     * Refills the deals list for the current school, then resizes main_bg to match.
     */
    private void loadCampusDeals() {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setFunctionURL("getcampusdeals=true");
        internetReader.addParams("groupid", managedActivity.getCurrentSchoolSingleton().getId());
        internetReader.setOnInternetCompleteListener(s -> {
            // The list is cleared only once the response parses. A malformed response therefore
            // keeps the deals already shown, and the notify and resize still run.
            try {
                JSONArray deals = new JSONArray(s);
                campusDealArray.clear();
                campusDealArray.addAll(Entry.parse(deals));
            } catch (JSONException ignored) {
            }
            dynamicRecyclerAdapter.notifyDataSetChanged();
            LinearLayout mainBackground = headerView.findViewById(R.id.main_bg);
            // This resize rounds the row count up and uses 220 per row, unlike the first sizing.
            // For example, five deals give ceil(1.25) = 2 rows, so 440, where rounding would give
            // one row.
            int height4x = Math.toIntExact((long) (Math.ceil(Double.parseDouble(campusDealArray.size() + "") / 4) * 220));
            mainBackground.getLayoutParams().height = height4x;
        });
        internetReader.setShowProgress(false);
        internetReader.setOnErrorListener(s -> {
        });
        internetReader.loadFromCache();

    }


    /**
     * Binds a group row whose list starts empty; the loadRecommendedTutorials callback fills it
     * later.
     */
    private void loadGroupRecycler(RecyclerView a_rec, int type) {
        a_rec.setNestedScrollingEnabled(false);
        ArrayList<Group> groupArrayList = new ArrayList<>();
        DynamicRecyclerAdapter dynamicRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity, groupArrayList) {
            @Override
            public int getLayout() {
                return R.layout.market_item_c;
            }

            @Override
            public void getView(int i, Object object, View view) {

                Group boardGroup = (Group) object;
                TextView textView = view.findViewById(R.id.text_view);
                ImageView iv_image = view.findViewById(R.id.my_image);

                textView.setText(boardGroup.getName());
                // Reserves one line plus one more for every 28 characters of the name. For
                // example, a 60-character name gets 1 + 60 / 28 = 3 lines.
                textView.setMinLines(1 + (boardGroup.getName().length() / 28));
                managedActivity.global.loadWebImage(iv_image, boardGroup.getImageUrl(), R.drawable.one_direction_blur, managedActivity);

                view.setOnClickListener(view1 -> {
                    // School logins first fetch the school's diction courses and open the group
                    // only if its id is listed; other logins open it directly. If the course list
                    // fails to parse, the tap does nothing.
                    if (managedActivity.isSchoolLogin()) {
                        ActionUtil actionUtil = new ActionUtil(managedActivity);
                        actionUtil.getDictionCourses(managedActivity.getCurrentSchoolSingleton().getId(), new OnActionCompleteListener() {
                            @Override
                            public void onComplete(Object object) {
                                try {
                                    JSONArray boardGroupArray = new JSONArray((String) object);
                                    if (isCourseAvailable(boardGroupArray, boardGroup)) {
                                        boardGroup.viewGroup(managedActivity);
                                    } else {
                                        managedActivity.showAlert("This lesson is not available for your school");

                                    }
                                } catch (JSONException e) {

                                }
                            }
                        });
                    } else {
                        boardGroup.viewGroup(managedActivity);
                    }
                });
            }

            @Override
            public boolean isFiltered(Object object, String value) {
                return false;
            }

        };
        a_rec.setLayoutManager(dynamicRecyclerAdapter.getHorizontalLayoutManager());
        a_rec.setAdapter(dynamicRecyclerAdapter);
        loadRecommendedTutorials(type, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object object) {
                // Any exception thrown in this callback is caught and dropped by the completion
                // handler in loadRecommendedTutorials.
                groupArrayList.clear();
                groupArrayList.addAll(Group.parse((String) object));
                dynamicRecyclerAdapter.notifyDataSetChanged();

            }
        });

    }

    /**
     * Linear scan that compares each element's course_id with the group id, ignoring case.
     * Elements that are not objects or have no course_id are skipped. An empty array, or no match,
     * gives false.
     */
    private boolean isCourseAvailable(JSONArray boardGroupArray, Group boardGroup) {
        try {
            for (int i = 0; i < boardGroupArray.length(); i++) {
                try {
                    String id = boardGroupArray.getJSONObject(i).getString("course_id");
                    if (id.equalsIgnoreCase(boardGroup.getId())) {
                        return true;
                    }
                } catch (JSONException e) {

                }
            }
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * Requests one group list for the given position. The name passed to loadFromCache includes
     * type, so the two rows use distinct names.
     */
    private void loadRecommendedTutorials(int type, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("newfunctions.php?getdesktopchannels=true");
        internetReader.addParams("id", "30");
        internetReader.addParams("fullurl", "true");
        internetReader.addParams("randomdiction", "true");
        internetReader.addParams("position", String.valueOf(type));
        internetReader.setShowProgress(false);

        internetReader.setProgressMessage("Loading song details");
        internetReader.setOnInternetCompleteListener(s -> {
            try {
                Log.d("sdkasdflaskdjfas", s);
                onActionCompleteListener.onComplete(s);
            } catch (Exception ignored) {
            }


        });
        internetReader.setOnErrorListener(s -> Log.d("sdkasdflaskdjfas error", s));
        internetReader.loadFromCache("getdesktopchannels_" + type, true, false);

    }


}
