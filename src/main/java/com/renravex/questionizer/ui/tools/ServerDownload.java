/*
 * Shows the exams stored under examenes in the Firebase Realtime Database whose names begin with
 * the selected country's codes. The screen has a country spinner and a search filter, and takes
 * its colors from Manager's current theme. Picking a country runs updateData, which swaps in a
 * fresh List_Server adapter and starts getDataCountry. getDataCountry queries one code at a time
 * and chains to the next until orderData sorts the list and the progress panel hides.
 * current_codes identifies the live chain, so callbacks from an earlier country stop. The activity
 * registers itself with Manager on creation and clears that reference on back and on destroy.
 */
package com.renravex.questionizer.ui.tools;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.ExamServer;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.objetos.List_Server;
import com.renravex.questionizer.objetos.Pais;
import com.renravex.questionizer.ui.DialogMainActivity;
import com.renravex.questionizer.ui.HelpTypeDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ServerDownload extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    /**
     * Always the same object as list_server once onCreate or updateData has run; the search
     * filter, itemChange and deleteServer reach the list through this reference.
     */
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private List_Server datos;

    private Toolbar toolbar;
    private Drawable drawable;
    private SearchView searchView;
    private EditText txtSearch;
    private Spinner sp_country;
    private String find;
    private ProgressBar circularProgressbar;
    private LinearLayout data_progress;
    /**
     * True while a country query chain is running; update hides the progress panel only once this
     * is false, and getDataCountry clears it when the chain ends.
     */
    private boolean load = true;
    private ArrayList<Pais> countryList;
    /**
     * Index into countryList of the chosen country, seeded from the theme and written back to it
     * on each spinner selection.
     */
    private int country = 0;
    private TextView lb_country;

    /**
     * Rows for the current country; updateData replaces it with a new instance for each country
     * rather than emptying it.
     */
    private List_Server list_server = new List_Server();
    /**
     * The codes list of the running query chain. getDataCountry compares its own list to this by
     * reference, so a chain started for an earlier selection stops at its next callback.
     */
    private ArrayList<String> current_codes;

    /**
     * Builds and themes the screen. Any exception during setup is swallowed, so a failure leaves
     * the later steps undone without closing the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Registers this activity with Manager so other code can reach it; onBackPressed and
            // onDestroy set it back to null.
            Manager.getManager().setServerDownload(this);
            setContentView(R.layout.fragment_serverdownload);
            circularProgressbar = findViewById(R.id.circularProgressbar);
            data_progress = findViewById(R.id.data_progress);
            circularProgressbar.getIndeterminateDrawable().setColorFilter(Manager.getManager().getTema().getBotones(),
                    android.graphics.PorterDuff.Mode.SRC_IN);
            country = Manager.getManager().getTema().getCountry();

            this.getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
            this.getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());
            ((LinearLayout) findViewById(R.id.linearLayout_country)).setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            toolbar = findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            sp_country = findViewById(R.id.sp_country);
            toolbar.setTitle(Questionizer.app.getResources().getString(R.string.server));


            countryList = Manager.getManager().getCounties();

            // Spinner labels are built on a worker thread and the adapter is handed to the UI
            // thread, because setAdapter and setSelection must run there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<String> countries_list = new ArrayList<>();
                    for (Pais p : countryList){
                        countries_list.add(p.getName());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            Manager.getManager().getMainActivity(),
                            android.R.layout.simple_spinner_dropdown_item,
                            countries_list) {

                        // Both overrides inflate through getView and tint text1 with the theme's
                        // text color, so the closed spinner and its dropdown rows look the same.
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {

                            View v = super.getView(position, convertView, parent);

                            TextView textview = v.findViewById(android.R.id.text1);

                            textview.setTextColor(Manager.getManager().getTema().getTexto());
                            return v;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View v = super.getView(position, convertView, parent);


                            TextView textview = v.findViewById(android.R.id.text1);

                            textview.setTextColor(Manager.getManager().getTema().getTexto());
                            return v;
                        }
                    };
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sp_country.setAdapter(adapter);
                            // This block is posted and runs only after onCreate returns, so the
                            // listener set below is already in place and the spinner's report of
                            // the restored country triggers updateData and the first list load.
                            sp_country.setSelection(Manager.getManager().getTema().getCountry());
                        }
                    });
                }
            }).start();

            // The dropdown popup is tinted only in dark mode; mutate keeps the tint from reaching
            // other users of the same drawable.
            if (Manager.getManager().getTema().isDark_mode())
                sp_country.getPopupBackground().mutate().setColorFilter(Manager.getManager().getTema().getPrincipal(),
                        android.graphics.PorterDuff.Mode.SRC_ATOP);
            sp_country.getBackground().setColorFilter(Manager.getManager().getTema().getBotones(),
                    android.graphics.PorterDuff.Mode.SRC_ATOP);

            sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The index is kept both locally, for updateData, and in the theme, which
                    // onCreate reads to restore the choice the next time this screen opens.
                    country = position;

                    Manager.getManager().getTema().setCountry(position);
                    updateData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            lb_country = findViewById(R.id.lb_country);
            lb_country.setTextColor(Manager.getManager().getTema().getTexto());
            toolbar.setTitleTextColor(Manager.getManager().getTema().getTexto());
            setSupportActionBar(toolbar);

            mRecyclerView = findViewById(R.id.recycler_Datos);
            mLayoutManager = new LinearLayoutManager(Manager.getManager().getMainActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);

            registerForContextMenu(mRecyclerView);

            mAdapter = list_server;
            mRecyclerView.setAdapter(mAdapter);

            toolbar.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null) {
                upArrow.mutate();
                upArrow.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }

            // Applies night-mode colors after the first theming pass; on Android 10 and later this
            // runs in the background, and update follows on the UI thread.
            checkDarkMode();

        } catch (Exception ex) {
        }
    }

    /**
     * On API 29 and later, reads the night bits of the current configuration and records them in
     * Manager before running update on the UI thread. A value that is neither NIGHT_NO nor
     * NIGHT_YES leaves everything unchanged. Older versions call update directly with the current
     * theme.
     */
    public void checkDarkMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                            case Configuration.UI_MODE_NIGHT_NO:
                                // Night mode is not active, we're using the light theme
                                Manager.getManager().setDark(false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        update();
                                    }
                                });
                                break;
                            case Configuration.UI_MODE_NIGHT_YES:
                                Manager.getManager().setDark(true);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        update();
                                    }
                                });
                                break;
                        }
                    } catch (Exception ex) {

                    }
                }
            }).start();
        } else
            update();
    }

    /**
     * Inflates the search menu into the toolbar itself rather than into the supplied menu. The
     * toolbar menu is cleared first, so repeated calls do not duplicate items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_server_search);

        // mutate gives this icon its own drawable state, so the theme tint does not alter the
        // shared resource.
        drawable = toolbar.getMenu().findItem(R.id.navigation_search).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        }

        searchView = (SearchView) toolbar.getMenu().findItem(R.id.navigation_search).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                return false;
            }

            // Each keystroke refilters whatever adapter is current at that moment, so after a
            // country change the typed text applies to the new list.
            @Override
            public boolean onQueryTextChange(final String newText) {
                ((List_Server) mAdapter).getFilter().filter(newText);
                return false;
            }

        });

        txtSearch = searchView.findViewById(R.id.search_src_text);
        // NO_SUGGESTIONS keeps the keyboard from offering completions while an exam name is typed.
        txtSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        txtSearch.setHint(getResources().getString(R.string.write_name));
        txtSearch.setHintTextColor(Manager.getManager().getTema().getBotones());
        txtSearch.setTextColor(Manager.getManager().getTema().getTexto());

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        Drawable syncIcon = closeButton.getDrawable();
        syncIcon.mutate();
        syncIcon.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        // The close button collapses the whole search action view instead of only clearing the
        // text; when the search is already iconified it does nothing.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!searchView.isIconified()) {
                        toolbar.collapseActionView();
                    }
                } catch (Exception ex) {
                }

            }
        });
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and is routed through onBackPressed so
     * the cleanup there runs. Other items go to the default handling, and an exception reports the
     * item as unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        } catch (Exception ex) {

            return false;
        }
    }

    /**
     * Reapplies every theme color to the views built in onCreate, then resets the search. All the
     * recoloring shares one try block, so the first step that throws skips the rest.
     */
    public void update() {
        try {
            circularProgressbar.getIndeterminateDrawable().setColorFilter(Manager.getManager().getTema().getBotones(),
                    android.graphics.PorterDuff.Mode.SRC_IN);


            this.getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
            this.getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());
            ((LinearLayout) findViewById(R.id.linearLayout_country)).setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

            if (Manager.getManager().getTema().isDark_mode())
                sp_country.getPopupBackground().mutate().setColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC_ATOP);
            sp_country.getBackground().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

            lb_country.setTextColor(Manager.getManager().getTema().getTexto());
            toolbar.setTitleTextColor(Manager.getManager().getTema().getTexto());

            toolbar.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());
            toolbar.getNavigationIcon().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

            // The toolbar's collapse icon, shown while search is expanded, has no public getter,
            // so it is read through reflection from the private mCollapseIcon field. If the field
            // is absent, the exception ends the recoloring here.
            Field f = toolbar.getClass().getDeclaredField("mCollapseIcon");
            f.setAccessible(true);
            Drawable upArrow = (Drawable) f.get(toolbar);
            upArrow.mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

        } catch (Exception ex) {
        }

        // The search reset is posted to the UI thread from a worker thread, so it runs after the
        // current UI work rather than inline.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // txtSearch is null until onCreateOptionsMenu has run. Once it is set,
                            // the query is emptied, the search collapsed and the filter rerun with
                            // the empty text, so the full list shows again.
                            if (txtSearch != null) {
                                txtSearch.setText("");

                                if (!searchView.isIconified()) {
                                    toolbar.collapseActionView();
                                }
                                ((List_Server) mAdapter).getFilter().filter(txtSearch.getText());
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hides the progress panel only when no query chain is
                                    // pending; while load is true, getDataCountry hides it when
                                    // the chain ends.
                                    if (!load)
                                        data_progress.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * Starts a fresh load for the country at index country: shows the progress panel, swaps in an
     * empty List_Server and begins the query chain. An exception, such as an empty code list
     * making get(0) fail, is swallowed and leaves the panel visible.
     */
    public void updateData() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    data_progress.setVisibility(View.VISIBLE);
                }
            });
            list_server = new List_Server();
            mAdapter = list_server;
            mRecyclerView.setAdapter(mAdapter);

            // Copied because getDataCountry removes codes from this list as it goes. The copy
            // keeps the country's own list intact and gives this chain a new identity to match
            // against current_codes.
            ArrayList<String> country_codes = new ArrayList<>(countryList.get(country).getCodes());
            load = true;
            current_codes = country_codes;
            getDataCountry(country_codes);

        } catch (Exception ex) {
        }
    }

    /**
     * Queries exams whose name starts with the first code, adds them to list_server, removes that
     * code and calls itself for the next one. For codes A and B it queries A, then B; once the
     * list is empty it sorts the rows with orderData, clears load and hides the progress panel.
     * The list must hold at least one code.
     */
    public void getDataCountry(ArrayList<String> country_codes) {
        Manager.getManager().getDatabase().getReference("examenes").orderByChild("name")
                .startAt(country_codes.get(0)).endAt(country_codes.get(0) + "\uf8ff").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A callback from a chain that updateData has since replaced returns without
                // adding rows or starting the next query.
                if (country_codes != current_codes) return;
                try {
                    if (snapshot.hasChildren()) {
                        for (DataSnapshot data : snapshot.getChildren()) {
                            List<Examen> exams = Manager.getManager().getList_examNames();
                            // down stays true unless an exam in Manager's name list has exactly
                            // this entry's name; it is passed to ExamServer as the last argument.
                            boolean down = true;
                            for (Examen e : exams) {
                                if (e.getNombre().equals(data.child("name").getValue(String.class))) {
                                    down = false;
                                    break;
                                }
                            }
                            // With a signed-in user, the third ExamServer argument is whether the
                            // entry's user field equals that user's email; signed-out users get
                            // false for every entry.
                            if (Questionizer.app.getmAuth().getCurrentUser() != null) {
                                if (data.child("user").getValue() != null) {
                                    list_server.addExamServer(new ExamServer(data.getKey(), data.child("name").getValue().toString(),
                                            data.child("user").getValue().toString().equals(Questionizer.app.getmAuth().getCurrentUser().getEmail()), down));
                                } else {
                                    // When the query result has no user field, the entry is
                                    // fetched again by key, and its row is added only if the entry
                                    // still exists and the chain is still current. That fetch
                                    // completes on its own, so its row can arrive after the next
                                    // code's query has started.
                                    String id = data.getKey();
                                    // Copied into an effectively final local so the nested
                                    // listener can capture it.
                                    boolean finalDown = down;
                                    Manager.getManager().getDatabase().getReference("examenes").child(data.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            try {
                                                if (snapshot.getValue() != null && country_codes == current_codes) {
                                                    list_server.addExamServer(new ExamServer(id,
                                                            snapshot.child("name").getValue().toString(),
                                                            snapshot.child("user").getValue() != null && snapshot.child("user").getValue().toString().equals(Questionizer.app.getmAuth().getCurrentUser().getEmail()),
                                                            finalDown));
                                                }
                                            } catch (Exception ex) {
                                            }
                                        }
                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });
                                }
                            } else {
                                list_server.addExamServer(new ExamServer(data.getKey(), data.child("name").getValue().toString(),
                                        false, down));
                            }
                        }
                    }
                } catch (Exception ex) {

                }
                // Runs after the try, so an entry that throws ends this code's loop early but does
                // not stall the chain.
                country_codes.remove(0);
                if (country_codes.size() > 0) {
                    getDataCountry(country_codes);
                } else {
                    list_server.orderData();
                    load = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            data_progress.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled query advances the same way as a successful one, so the current chain
                // always reaches orderData and hides the progress bar.
                if (country_codes != current_codes) return;
                country_codes.remove(0);
                if (country_codes.size() > 0) {
                    getDataCountry(country_codes);
                } else {
                    list_server.orderData();
                    load = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            data_progress.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Redraws one row on the UI thread; a position at or past the current item count is ignored,
     * and any exception is swallowed.
     */
    public void itemChange(int pos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mAdapter.getItemCount() > pos) {
                        mAdapter.notifyItemChanged(pos);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Reattaches the current adapter and redraws every row rather than only the given position.
     */
    public void deleteServer(int pos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Closes the screen with a slide transition and clears Manager's reference, then reads
     * temp_server.txt from the app's external files directory. Any read failure is swallowed, so
     * leaving the screen is not blocked.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Manager.getManager().setServerDownload(null);
        overridePendingTransition(R.transition.left_out_out, R.transition.left_in_out);
        finishAfterTransition();
        try {
            int ultimo = 0;
            final File f = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp_server.txt");
            if (f.exists()) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
                String line;
                // Each line that parses as an integer overwrites ultimo, so the last numeric line
                // wins. Non-numeric lines are skipped.
                while ((line = in.readLine()) != null) {
                    try {
                        ultimo = (int) Integer.parseInt(line);
                    } catch (Exception ig) {

                    }
                }
                in.close();
                // For a file holding 0, then a word, then 1, ultimo ends as 1 and MainActivity
                // shows its ad; a missing file or any other final number shows nothing.
                if (ultimo == 1) {
                    Manager.getManager().getMainActivity().showAD();
                }
            }
        } catch (Exception ig) {

        }
    }

    /**
     * Closes the three dialog singletons before the activity goes away, then clears Manager's
     * reference as onBackPressed does.
     */
    @Override
    protected void onDestroy() {
        PopupDialogLottie.getInstance().close();
        HelpTypeDialog.getInstance().close();
        DialogMainActivity.getInstance().close();
        super.onDestroy();
        Manager.getManager().setServerDownload(null);

    }

    /**
     * Shows the exam-added message for a long duration, taking the text from the application's
     * string resources.
     */
    public void addExam() {
        Toast.makeText(this, Questionizer.app.getString(R.string.exam_added), Toast.LENGTH_LONG).show();
    }
}
