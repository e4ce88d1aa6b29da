/*
 * Lets the user attach a recovery email to an app-lock pin, or later use that email to request a
 * forgotten pin. The mode comes from the pin argument: a non-empty pin means the pin is being
 * created, and an empty one switches the screen and button into retrieval mode. The Next button
 * drives submitEmail, which checks the typed email against shared preferences and may write a
 * record to the Firebase Realtime Database through sendPinRequest. Results reach the hosting
 * activity through RecoveryListener. When the write fails, or no stored email matches, the user is
 * offered an email chooser instead.
 */
package com.ixrovel.music.applock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.ggmxp.media.videoplayer.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.velvodor.fenster.activity.MyApplication;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.ui.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class RecoveryPinFragment extends Fragment {

    private static final String ARG_PIN = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set in onAttach and cleared in onDetach, so database callbacks that arrive after detaching
     * find it null and skip the notification.
     */
    private RecoveryListener listener;
    private TextView pinText;
    private TextView noteText;
    private Button nextButton;
    private View rootView;
    private TextInputEditText emailInput;
    private TextInputLayout emailLayout;

    private String pin;
    private String extraValue;
    /**
     * Created anew on each showProgress call and closed by hideProgress from either database
     * callback.
     */
    private LoadingDialog progressDialog;

    /**
     * Packs the pin into the arguments so it survives fragment recreation; an empty or null pin
     * opens the screen in retrieval mode.
     */
    public static RecoveryPinFragment newInstance(String pin) {
        RecoveryPinFragment fragment = new RecoveryPinFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PIN, pin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, pin stays null, which every later check treats as retrieval mode.
        if (getArguments() != null) {
            pin = getArguments().getString(ARG_PIN);
            extraValue = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_temp_val_recovery, container, false);
        pinText = rootView.findViewById(R.id.tv_pin);
        noteText = rootView.findViewById(R.id.tv_note);
        nextButton = rootView.findViewById(R.id.nextbtn);
        emailInput = rootView.findViewById(R.id.et_emailId);
        emailLayout = rootView.findViewById(R.id.email_textinput);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });
        return rootView;
    }

    /**
     * Every validation error is shown on emailLayout, which is cleared first so a stale message
     * does not outlive a corrected entry.
     */
    private void submitEmail() {
        if (emailLayout != null) {
            emailLayout.setError(null);
        }
        if(TextUtils.isEmpty(pin))
        {
            // No pin given: the user wants to retrieve a forgotten pin
            if(emailInput !=null && TextUtils.isEmpty(emailInput.getText().toString()))
            {
                emailLayout.setError("Please enter email id");
            }
            else if(!ThemeUtils.isValidEmail(emailInput.getText().toString()))
            {
                emailLayout.setError("Please enter valid email id");
            }
            else
            {
                // The email stored when the pin was created decides what retrieval is allowed to
                // do.
                String pinRecoveryEmailId=SharedPrefs.getString(getActivity(), "PIN_RECOVERY_EMAILID");
                if(TextUtils.isEmpty(pinRecoveryEmailId))
                {
                    // No recovery email was ever saved: the request still goes to the retrieve_pin
                    // node with the value stored under YOU_KNOW_THE, and the dialog also offers
                    // the email route.
                    sendPinRequest(SharedPrefs.getString(getActivity(), "YOU_KNOW_THE"),emailInput.getText().toString(),"retrieve_pin");
                    showForgotDialog(getActivity(),"Recovery pin","We seems that you did not save pin recovery email id. Please send us mail for recovery pin. ");
                }
                else if(pinRecoveryEmailId !=null && pinRecoveryEmailId.equalsIgnoreCase(emailInput.getText().toString()))
                {
                    if (ThemeUtils.isActivityAlive(getActivity()) && ThemeUtils.isNetworkConnected(getActivity()))
                    {
                        // The progress dialog appears only when a write is actually attempted;
                        // hideProgress in the database callbacks closes it.
                        showProgress();
                        // pin is empty in this branch, so sendPinRequest substitutes the stored
                        // YOU_KNOW_THE value.
                        sendPinRequest(pin,emailInput.getText().toString(),"retrieve_pin");
                    }else
                    {
                        Toast toast=es.dmoral.toasty.Toasty.error(getActivity(),"Internet is not available or weak connection",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                        toast.show();
                    }
                }
                else{
                    // The typed email differs from the stored one, so nothing is written to the
                    // database; only the email option is offered.
                    showForgotDialog(getActivity(),"Forget recovery email","We seems that you have forgot pin recovery email id. Please send us mail for recovery pin. ");
                }
            }

        }
        else
        {
            // Creation mode asks for an email only while none is stored; once one exists, the pin
            // is accepted without reading the email field.
            if(TextUtils.isEmpty(SharedPrefs.getString(getActivity(), "PIN_RECOVERY_EMAILID")))
            {
                if(emailInput !=null && TextUtils.isEmpty(emailInput.getText().toString()))
                {
                    emailLayout.setError("Please enter email id");
                }
                else if(!ThemeUtils.isValidEmail(emailInput.getText().toString()))
                {
                    emailLayout.setError("Please enter valid email id");
                }
                else
                {
                    // The pin goes under YOU_KNOW_THE, the key that the retrieval path and
                    // sendPinRequest later read back.
                    SharedPrefs.putString(MyApplication.getAppContext(), "YOU_KNOW_THE", pin);
                    SharedPrefs.putString(getActivity(), "PIN_RECOVERY_EMAILID", emailInput.getText().toString());
                    if (listener != null) {
                        listener.onPinUpdated();
                    }
                    // The database copy under userpin is written only when the remote-config flag
                    // allows it; the local save above happens either way.
                    if(RemoteConfigHelper.isSyncUserPin(getActivity()))
                    {
                        sendPinRequest(pin, emailInput.getText().toString(),"userpin" );

                    }

                    es.dmoral.toasty.Toasty.success(getContext(), "Pin has been created successfully.", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // A recovery email already exists, so only the listener is told; the success toast
                // appears only while a listener is attached.
                if (listener != null) {
                    listener.onPinUpdated();
                    es.dmoral.toasty.Toasty.success(getContext(), "Pin has been saved successfully.", Toast.LENGTH_SHORT).show();
                }
            }


        }
    }

    /**
     * Skips the dialog when the activity is gone; it is cancelable, so the user can close it
     * before the write completes.
     */
    private void showProgress()
    {
        if (ThemeUtils.isActivityAlive(getActivity())) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the views exist; retrieval mode hides the pin line and
        // relabels the note and the button.
        if (pinText != null) {
            pinText.setText(" " + pin);
        }
        if(TextUtils.isEmpty(pin))
        {
            pinText.setVisibility(View.GONE);
            noteText.setText("Input your Email address\n for retrieving PIN");
            nextButton.setText("RETRIEVE");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RecoveryListener) {
            // A host that does not implement RecoveryListener fails at once with a
            // RuntimeException rather than later on a click.
            listener = (RecoveryListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * onRecoveryEmailSent fires after any successful write from sendPinRequest, including the
     * userpin sync; onPinUpdated fires when creation mode saves the pin.
     */
    public interface RecoveryListener {
        void onRecoveryEmailSent();
        void onPinUpdated();
    }

    private void sendRecoveryEmail()
    {
        // The body carries the same per-install user id that sendPinRequest uses as the record
        // key.
        String androidId = SharedPrefs.getOrCreateUserUuid(getContext());
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"APP RECOVERY PIN");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"USER ID -  "+androidId+"\n\n @note - please do not change USER ID");

        try {

            startActivity(Intent.createChooser(emailIntent, "Send email using..."));
        } catch (android.content.ActivityNotFoundException ex) {
            // Shows a toast instead of crashing when no app can handle the send intent.
            Toast.makeText(getActivity(),
                    "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    // Stores pin, email and user id under the given node of the database
    private void sendPinRequest(String pin,String emailId,String type)
    {
        try
        {
            // The user id is both the child key and a field, so each user has at most one record
            // per type, and a new request replaces the previous one.
            String androidId = SharedPrefs.getOrCreateUserUuid(getContext());

            Map<String, String> data = new HashMap<String, String>();
            // Falls back to the stored pin when the caller passes none, as the retrieval path
            // does.
            data.put("pin", TextUtils.isEmpty(pin)?SharedPrefs.getString(getContext(),"YOU_KNOW_THE"):pin);
            data.put("email", emailId);
            data.put("u_id", androidId);
            DatabaseReference db = FirebaseDatabase.getInstance().getReference();
            // keepSynced on the root reference keeps the local cache in step with the server.
            db.keepSynced(true);
            db.child(type).child(androidId).setValue(data).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    // Runs on success and failure alike, so the progress dialog closes once the
                    // write finishes either way.
                    hideProgress();
                    // A failed write is reported by the failure listener below.
                    if (task.isSuccessful() && ThemeUtils.isActivityAlive(getActivity())) {
                        es.dmoral.toasty.Toasty.success(getActivity().getApplicationContext(),"Thank you!, We will connect with you very shortly.",Toast.LENGTH_LONG).show();
                        if (listener != null) {
                            listener.onRecoveryEmailSent();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // After the failure toast, and only while the activity is alive, the email
                    // chooser gives the user a second way to send the request.
                    hideProgress();
                    if (ThemeUtils.isActivityAlive(getActivity())) {
                        Toast toast=es.dmoral.toasty.Toasty.success(getActivity().getApplicationContext(),"Failed in sending recovery pin request. Please email us.",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP,150,0);
                        toast.show();
                        sendRecoveryEmail();
                    }

                }
            });
        }
        catch (Exception e)
        {
            // Any exception while building or starting the write is logged rather than thrown, and
            // no callback then runs.
            Crashlytics.logException(new Throwable("Exception "+e));
        }
    }

    private void hideProgress()
    {
        // Does nothing when no dialog was created or it is already closed, so both callbacks may
        // call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }



    /**
     * Email opens the chooser only if the activity is still alive when tapped; Cancel does nothing
     * beyond closing the dialog.
     */
    private void showForgotDialog(final Activity activity, String header, String message) {

        new MaterialDialog.Builder(activity)
                .title(header)
                .theme(Theme.LIGHT)
                .content(message)
                .positiveText("Email")
                .negativeText(com.yalantis.ucrop.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog1, @NonNull DialogAction which) {


                        if (ThemeUtils.isActivityAlive(activity)) {
                            sendRecoveryEmail();
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .show();
    }


}
