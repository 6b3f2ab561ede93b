/*
 * Collects one user's rating of a service in three steps and writes the updated service record to
 * Firebase Realtime Database. A star rating adds one to a count bucket in the service's averages
 * and recomputes its grade average. Two criteria sections from Constants are then shown in a
 * RecyclerView, and answers reported through RateServiceItemClick are kept in mlistRatings.
 * Sending merges those answers into the service's stored ratings, adds one to its submission
 * counter and saves the whole ServiceInfos, then opens DetailServiceInfosActivity with it. The
 * serviceInfos from the intent is changed in place at each step, so the order is general rating,
 * criteria, send.
 */
package app.brinobex.contenu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brinobex.contenu.Adapter.RateServiceItemClickListener;
import app.brinobex.contenu.Adapter.RateServiceRecyclerAdapter;
import app.brinobex.contenu.Entity.AverageRating;
import app.brinobex.contenu.Entity.Choix;
import app.brinobex.contenu.Entity.RatingServiceCriteria;
import app.brinobex.contenu.Entity.ServiceInfos;
import app.brinobex.contenu.Utils.Constants;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.hedgehog.ratingbar.RatingBar;
import com.layer_net.stepindicator.StepIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RatingActivity extends AppCompatActivity implements RateServiceItemClickListener {
    private RecyclerView recyclerView;
    private View linear_rating_service_criteria;
    private View linear_general_rating;
    private ServiceInfos serviceInfos = null;
    private Button btn_rating_service_criteria;
    private Button btn_general_rating;
    private Choix choix;
    /**
     * Criteria answered on this screen, keyed by criteria name, so a later answer on the same
     * criterion replaces the earlier one; emptied after a successful save.
     */
    private Map<String, RatingServiceCriteria> mlistRatings = new HashMap<>();
    private Button btn_send_rating_service_criteria;
    private ImageView btn_retour;
    /**
     * This screen's copy of the Constants.mlistAverages buckets, so that counts set on it stay
     * with the service rated here.
     */
    private Map<String, AverageRating> mlistAverages = new HashMap<>();
    /**
     * Star value from the rating bar; it stays 0 until the bar is touched, which the
     * general-rating button treats as no rating given.
     */
    private float generalNote;
    private RatingBar mRatingBar;
    private StepIndicator step_indicator;
    /**
     * Step shown in the step indicator: 1 once the general rating is accepted, 2 after moving to
     * the second criteria section.
     */
    private int currentStep = 1;
    private UserJourney userJourney;
    private SessionManager sessionManager;
    /**
     * Holds whichever dialog was shown last, wait or error; each show method replaces it, so
     * dismiss calls act on the latest one.
     */
    private Dialog dialogProgress;
    private ProgressBar progress_loading = null;
    private ImageView progress_done = null;
    private TextView txt_chargement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        serviceInfos = (ServiceInfos) getIntent().getSerializableExtra("service");
        // Each bucket is rebuilt as a new AverageRating from its weight and count, so counts set
        // by updateGeneralRating change these objects and leave the Constants map as it was.
        for (Map.Entry<String, AverageRating> average : Constants.mlistAverages.entrySet()) {
            mlistAverages.put(average.getKey(), new AverageRating(average.getValue().getWeight(), average.getValue().getCount()));
        }
        choix = new Choix();
        userJourney = new UserJourney(this);
        sessionManager = new SessionManager(this);

        bindViews();
        // The first criteria section is bound now, but its panel is only made visible by the
        // general-rating button.
        updateListCriteriaRates(Constants.MLISTCRITERIA_SECTION_1);

        btn_retour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userJourney.handleParcoursUser("Rating service", "click sur le botton retour");
                finish();
            }
        });

        mRatingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                generalNote = RatingCount;
            }
        });

        btn_general_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A note below 1, including the untouched 0, shows the error dialog with its
                // layout text and keeps the user on the star step.
                if (generalNote < 1){
                    showErrorProgressDialog(null);
                }else{
                    step_indicator.setVisibility(View.VISIBLE);
                    step_indicator.setCurrentStepPosition(currentStep);
                    // The star value is applied to serviceInfos before the criteria panel appears,
                    // so the grade average is already updated when the criteria are sent.
                    updateGeneralRating(serviceInfos);

                    linear_rating_service_criteria.setVisibility(View.VISIBLE);
                    linear_general_rating.setVisibility(View.GONE);
                }


            }
        });

        btn_rating_service_criteria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the indicator to step 2, swaps this button for the send button and loads
                // section 2; answers from section 1 stay in mlistRatings because reloading the
                // list does not clear that map.
                currentStep += 1;
                step_indicator.setCurrentStepPosition(currentStep);

                btn_rating_service_criteria.setText(R.string.envoyer_mon_avis);
                btn_rating_service_criteria.setVisibility(View.GONE);
                btn_send_rating_service_criteria.setVisibility(View.VISIBLE);

                updateListCriteriaRates(Constants.MLISTCRITERIA_SECTION_2);
            }
        });

        btn_send_rating_service_criteria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRateService(serviceInfos);
            }
        });
    }

    /**
     * Update List Average
     * @param serviceInfos
     */
    private void updateGeneralRating(ServiceInfos serviceInfos) {
        // The cast truncates toward zero, e.g. 3.5 stars becomes rate 3, which getKeyByRate turns
        // into a bucket key.
        int rates = (int) generalNote;
        AverageRating mAverageRating;

        if (serviceInfos != null) {
            // With existing buckets, only the matching one is incremented, and a rate with no
            // bucket adds nothing. Without buckets, this screen's copy starts that rate at 1.
            if (serviceInfos.averages != null && serviceInfos.averages.size() > 0) {
                // The count is raised on the object held in the map; the put then stores it again
                // under the same key.
                mAverageRating = serviceInfos.averages.get(Constants.getKeyByRate(rates));
                if (mAverageRating != null) {
                    mAverageRating.setCount(mAverageRating.getCount()+1);
                    serviceInfos.averages.put(Constants.getKeyByRate(rates), mAverageRating);
                }
            } else {
                mAverageRating = mlistAverages.get(Constants.getKeyByRate(rates));
                if (mAverageRating != null) {
                    mAverageRating.setCount(1);
                    mlistAverages.put(Constants.getKeyByRate(rates), mAverageRating);
                    // The service then takes this screen's copied buckets as its own map: the
                    // chosen rate at count 1, every other bucket at the count copied from
                    // Constants.
                    serviceInfos.averages = mlistAverages;
                }
            }
            // Without a saved user, getUniqueUid receives null; the key it returns marks this
            // rater as having rated the service.
            String currentUid = null;
            if (sessionManager.getSavedUser() != null){
                currentUid = sessionManager.getSavedUser().getUid();
            }

            serviceInfos.usersRatings.put(Constants.getUniqueUid(currentUid, this), true);
            // Recomputed after the bucket update, so the new grade average already includes this
            // rating.
            serviceInfos.setGradeAverage(calculateAverageRating(serviceInfos.averages));
        }
    }

    /**
     * Weighted mean of the buckets: sum of weight times count, divided by the total count, rounded
     * to one decimal. Example: weights 5 and 3 with counts 2 and 1 give (10 + 3) / 3 = 4.33, then
     * 43.3 rounds to 43 and 4.3 is returned. A null or empty map returns 0.0; if every count is 0
     * the division gives NaN, and Math.round(NaN) is 0, so 0.0 again.
     */
    private double calculateAverageRating(Map<String, AverageRating> averages) {
        double sum = 0;
        double total = 0;
        if (averages != null && averages.size() > 0) {
            Collection<AverageRating> values = averages.values();
            for (AverageRating value : values) {
                sum += value.getWeight() * value.getCount();
                total += value.getCount();
            }
            // Compute average
            sum /= total;
        }
        // Rounded to one decimal
        return Math.round(sum * 10.0) / 10.0;
    }

    /**
     * Must run before the listeners in onCreate are attached, since they use these fields.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.recyclerview_rate_criteria);
        linear_rating_service_criteria = findViewById(R.id.linear_rating_service_criteria);
        linear_general_rating = findViewById(R.id.linear_general_rating);
        btn_retour = findViewById(R.id.btn_retour);
        mRatingBar = findViewById(R.id.rating_bar);
        btn_rating_service_criteria = findViewById(R.id.btn_rating_service_criteria);
        btn_general_rating = findViewById(R.id.btn_general_rating);
        btn_send_rating_service_criteria = findViewById(R.id.btn_send_rating_service_criteria);
        step_indicator = findViewById(R.id.step_indicator);
    }

    /**
     * Rebinds the RecyclerView to the given criteria with a new adapter, layout manager and
     * fall-down animation; a null or empty list leaves the current rows in place.
     */
    private void updateListCriteriaRates(ArrayList<RatingServiceCriteria> mArrayList) {
        if (mArrayList != null && mArrayList.size() > 0) {
            // The criteria are shared by every rating screen, so a new list starts with none
            // chosen, as its rows show.
            for (RatingServiceCriteria criteria : mArrayList) {
                criteria.setHappy(false);
                criteria.setUnHappy(false);
            }
            LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
            recyclerView.setLayoutAnimation(animationController);
            // This activity is passed as the click listener, so each row's answer comes back
            // through RateServiceItemClick.
            RateServiceRecyclerAdapter adapter = new RateServiceRecyclerAdapter(mArrayList, this, this);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keyed by criteria name, so only the latest answer per criterion is kept and later merged by
     * updateRateService.
     */
    @Override
    public void RateServiceItemClick(int positionInList, RatingServiceCriteria criteria) {
        mlistRatings.put(criteria.getCriteriaName(), criteria);
    }

    /**
     * Merges this screen's answers into the service before saving, or refuses the send when
     * nothing can be saved. With stored ratings present, the merge runs and the save goes ahead
     * even if mlistRatings is empty; with none stored, the answers become the whole ratings map.
     */
    private void updateRateService(ServiceInfos serviceInfos) {
        if (serviceInfos != null && mlistRatings != null) {
            // Counts submissions: each send that is not refused adds one to the stored total.
            int sumOfAllNotes = (int) serviceInfos.getSumOfAllNotes() + 1;
            if (serviceInfos.getRatings() != null && serviceInfos.getRatings().size() > 0){
                for (RatingServiceCriteria answer : mlistRatings.values()){

                    RatingServiceCriteria stored = serviceInfos.ratings.get(answer.getCriteriaName());
                    
                    if (stored != null){
                        // An answer whose happy flag is false counts as a negative review, whether
                        // or not its unhappy flag is set.
                        if (answer.isHappy()){
                            stored.nbrePositiveReviews++;
                        }else{
                            stored.nbreNegativeReviews++;
                        }
                        serviceInfos.ratings.put(answer.getCriteriaName(), stored);
                    }else{
                        // A criterion new to this service is stored as the answer object itself,
                        // with whatever review counters it carries; they are not incremented here.
                        serviceInfos.ratings.put(answer.getCriteriaName(), answer);
                    }

                }
            }else if (mlistRatings.isEmpty()){
                // Nothing rated: the send is refused and the service is left as it was.
                showErrorProgressDialog(getResources().getString(R.string.noter_au_moin_un_critere));
                return;
            }else{
                serviceInfos.ratings = mlistRatings;
            }
            // The counter is set only after the merge, and the save sends it with the ratings in
            // the same object.
            serviceInfos.setSumOfAllNotes(sumOfAllNotes);
            saveRateService(serviceInfos);
            Log.d("CRITERIA_RATE", "putRateService: " + serviceInfos);
        }
    }

    private float getTotalRate(ServiceInfos serviceInfos) {
        float totalRate = 0f;
        if (serviceInfos != null && serviceInfos.getRatings() != null && serviceInfos.getRatings().size() > 0) {

            for (RatingServiceCriteria criteria : serviceInfos.getRatings().values()) {
                totalRate += (criteria.nbrePositiveReviews + criteria.nbreNegativeReviews);
            }
        }
        return totalRate + generalNote;
    }

    /**
     * Writes the whole ServiceInfos as the child named by its uid under the node for its code,
     * using updateChildren so other children of that node are left alone. Non-empty ratings and a
     * code are required; otherwise the criteria error dialog is shown and nothing is written.
     */
    private void saveRateService(ServiceInfos serviceInfos) {
        if (serviceInfos != null && serviceInfos.getRatings() != null && serviceInfos.getRatings().size() > 0 && serviceInfos.getCode() != null) {
            showProgressDialog();
            Log.d("CRITERIA_RATE", "saveRateService");
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            DatabaseReference mReference = firebaseDatabase.getReference("/serviceKoBoToolbox/" + serviceInfos.getCode());
            String serviceUid = serviceInfos.getUid();

            Map<String, Object> update = new HashMap<>();
            update.put(serviceUid, serviceInfos);

            // The write runs asynchronously; the wait dialog stays up until this listener switches
            // it to done or replaces it with the error dialog.
            mReference.updateChildren(update).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // On success the answers are cleared, the wait dialog shows its done state,
                    // and after 2000 ms the detail screen opens, but only if the activity is not
                    // finishing and a dialog exists.
                    if (task.isSuccessful()) {
                        mlistRatings = new HashMap<>();
                        hideDialogProgress();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && dialogProgress != null) {
                                    dialogProgress.dismiss();
                                    Intent intent = new Intent(RatingActivity.this, DetailServiceInfosActivity.class);
                                    intent.putExtra("service", serviceInfos);
                                    intent.putExtra("choix", choix);
                                    intent.putExtra("from", "RatingActivity");
                                    // CLEAR_TOP closes the activities above an existing
                                    // DetailServiceInfosActivity in the task instead of adding
                                    // another one on top.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }, 2000);
                    } else {
                        // On failure the wait dialog goes, and the user is told that the rating
                        // was not sent and stays on this screen.
                        Log.d("CRITERIA_RATE", "error " + task.getException().getMessage());
                        dialogProgress.dismiss();
                        showErrorProgressDialog("Votre avis n'a pas été envoyé. Veuillez vérifier votre connexion internet.");
                    }
                }
            });
        }else{
            showErrorProgressDialog(getResources().getString(R.string.noter_au_moin_un_critere));
        }
    }

    /**
     * Builds the wait dialog and keeps its loading, done and text views in fields so
     * hideDialogProgress can switch it to the sent state later. Its close button leaves for the
     * detail screen at once, skipping the 2000 ms delay.
     */
    private void showProgressDialog() {
        dialogProgress = new Dialog(this);
        dialogProgress.setContentView(R.layout.custom_popup_wait_rating);
        progress_loading = (ProgressBar) dialogProgress.findViewById(R.id.progress_loading);
        progress_done = (ImageView) dialogProgress.findViewById(R.id.progress_done);
        txt_chargement = (TextView) dialogProgress.findViewById(R.id.txt_chargement);

        // A finishing activity gets no dialog shown, though the dialog and its close listener are
        // still set up.
        if (!isFinishing()) {
            dialogProgress.show();
        }

        dialogProgress.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogProgress.dismiss();

                Intent intent = new Intent(RatingActivity.this, DetailServiceInfosActivity.class);
                intent.putExtra("service", serviceInfos);
                intent.putExtra("choix", choix);
                intent.putExtra("from", "RatingActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Acts only once showProgressDialog has filled every view; the dialog itself stays open until
     * the delayed navigation dismisses it.
     */
    private void hideDialogProgress() {
        if (dialogProgress != null && progress_loading != null && progress_done != null && txt_chargement != null) {
            progress_loading.setVisibility(View.GONE);
            progress_done.setVisibility(View.VISIBLE);
            txt_chargement.setText("Envoyé");
        }
    }

    /**
     * Error dialog with a close button only; a null message keeps the layout's own text. It is not
     * cancelable, so back presses and outside taps leave it open.
     */
    private void showErrorProgressDialog(String message) {
        dialogProgress = new Dialog(this);
        dialogProgress.setContentView(R.layout.custom_popup_error_rating);
        TextView txt_chargement = (TextView) dialogProgress.findViewById(R.id.txt_chargement);
        if (message != null){
            txt_chargement.setText(message);
        }
        dialogProgress.setCancelable(false);
        if (!isFinishing()) {
            dialogProgress.show();
        }

        dialogProgress.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogProgress.dismiss();
            }
        });
    }
}
