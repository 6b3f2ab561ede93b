/*
 * Entry screen for the chat section that uses the Firebase Auth user and the session's saved user
 * to decide whether to redirect or to show sign-up and sign-in buttons. onCreateView reads the
 * optional "from" argument and may start MainActivity or TchatActivity straight away. It then
 * binds the three buttons and sets their visibility from the same two checks. Each button click
 * logs a step through UserJourney before starting its activity, and back presses routed through
 * MainActivity.OnBackPressedListner return to MainActivity.
 */
package app.brinobex.contenu.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.brinobex.contenu.ConnexionEmailActivity;
import app.brinobex.contenu.InscriptionActivity;
import app.brinobex.contenu.MainActivity;
import app.brinobex.contenu.R;
import app.brinobex.contenu.TchatActivity;
import app.brinobex.contenu.Utils.SessionManager;
import app.brinobex.contenu.Utils.UserJourney;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class TchatFragment extends Fragment implements MainActivity.OnBackPressedListner {

    private View view;
    private Button signup, signin, btnEnter;
    private FirebaseAuth mAuth;
    private SessionManager sessionManager;
    /**
     * Starts empty so the "retour" test below is false when no arguments are passed; getString may
     * still set it to null, which that test guards against.
     */
    private String from = "";
    private UserJourney userJourney;

    public TchatFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tchat, container, false);

        setHasOptionsMenu(true);
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        if (getArguments() != null) {
            from = getArguments().getString("from");
        }
        sessionManager = new SessionManager(getActivity());
        userJourney = new UserJourney(getActivity());

        // The fragment leaves at once only when Firebase has a signed-in user and the session also
        // holds a saved user. A "retour" origin goes back to MainActivity, and any other origin
        // opens TchatActivity. The view is still built and returned afterwards.
        if(user != null){
            if(sessionManager.getSavedUser() != null){
                if(from != null && from.equalsIgnoreCase("retour")){
                    Intent i = new Intent(getContext(), MainActivity.class);
                    i.putExtra("from", "TchatActivity");
                    startActivity(i);
                }else {
                    Intent i = new Intent(getContext(), TchatActivity.class);
                    i.putExtra("from", "from");
                    startActivity(i);
                }
            }
        }
        // Has to run before the visibility block, which dereferences all three buttons.
        bindViews();

        // btnEnter is hidden in every branch. Sign-in and sign-up are hidden only for a Firebase
        // user who also has a saved session; for example, a Firebase user without a saved session
        // still sees both buttons.
        if(user != null){
            if(sessionManager.getSavedUser() != null){
                signin.setVisibility(View.GONE);
                signup.setVisibility(View.GONE);
                btnEnter.setVisibility(View.GONE);
            }else {
                signin.setVisibility(View.VISIBLE);
                signup.setVisibility(View.VISIBLE);
                btnEnter.setVisibility(View.GONE);
            }
        }else {
            signin.setVisibility(View.VISIBLE);
            signup.setVisibility(View.VISIBLE);
            btnEnter.setVisibility(View.GONE);
        }

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log User Journey
                userJourney.handleParcoursUser("Page principale Tchat", "Click sur le bouton S'INSCRIRE");

                Intent i = new Intent(getContext(), InscriptionActivity.class);
                startActivity(i);
            }
        });

        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log User Journey
                userJourney.handleParcoursUser("Page principale Tchat", "Click sur le bouton SE CONNECTER");

                Intent i = new Intent(getContext(), ConnexionEmailActivity.class);
                startActivity(i);
            }
        });

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Log User Journey
                userJourney.handleParcoursUser("Page principale Tchat", "Click sur le bouton ENTRER");

                Intent i = new Intent(getContext(), TchatActivity.class);
                startActivity(i);
            }
        });

        return view;
    }

    private void bindViews() {
        signup = view.findViewById(R.id.btn_suivant);
        signin = view.findViewById(R.id.btn_signin);
        btnEnter = view.findViewById(R.id.btn_enter);
    }

    @Override
    public boolean onBackPressed() {
        Intent i = new Intent(getActivity(), MainActivity.class);
        // CLEAR_TOP reuses an existing MainActivity in the task and finishes the activities above
        // it instead of stacking a new copy; returning true reports the back press as handled.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        return true;
    }
}
