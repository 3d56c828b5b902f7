/*
 * Shows the end-user agreement before the main dashboard and lets the user continue once a consent
 * checkbox is ticked. onCreate inflates the layout, looks up its views, tints the accept button,
 * fills the title and body text, and wires two click handlers. Tapping the label beside the
 * checkbox ticks it. Tapping the accept button checks that box at tap time: if ticked, it records
 * two boolean preferences, opens MainDashBoardActivity and finishes this screen; if not, it shows
 * a toast. All state lives in view fields assigned during onCreate and read later by the click
 * handlers.
 */
package com.nordeto.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordeto.R;
import com.nordeto.preferences.Preferences;
import com.nordeto.utils.CommonUtils;
import com.nordeto.utils.ToastUtils;

/**
 * Extends BaseActivity, which supplies getBackgroundColor(), the default tint used for the accept
 * button whenever no usable colour preference is stored.
 */
public class TermsConditionActivity extends BaseActivity {
    /**
     * Accept button that runs the consent check; it is looked up and tinted in onCreate before its
     * click listener is attached.
     */
    Button imgIAccept;
    /**
     * Consent checkbox whose checked state gates the accept button. The label listener here only
     * ever sets it to true, but the user can still clear it by tapping the box itself.
     */
    CheckBox mIAccept;
    /**
     * Label beside the checkbox, the title line above the agreement, and the body view that holds
     * the agreement text; all three are looked up in onCreate and never reassigned.
     */
    TextView lbltermCond, textTerms_TitleText, txtTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass onCreate to run; if it is skipped, the framework throws
        // once this method returns.
        super.onCreate(savedInstanceState);
        // Every findViewById below searches this layout, so it must be set first. An id missing
        // from activity_terms returns null, and the first method call on that view then crashes.
        setContentView(R.layout.activity_terms);
        textTerms_TitleText = (TextView) findViewById(R.id.textTerms_TitleText);
        lbltermCond = (TextView) findViewById(R.id.lbltermCond);

        // Lets the user tick the checkbox by tapping its label text as well as the box itself.
        lbltermCond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mIAccept is still null when this listener is attached, but a click can fire only
                // after onCreate returns, and by then the checkbox lookup below has assigned it.
                // It always sets true, so tapping the label again never unticks the box.
                mIAccept.setChecked(true);
            }
        });
        txtTerms = (TextView) findViewById(R.id.textTerms);
        imgIAccept = (Button) findViewById(R.id.imgIAccept);

        //common color app
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // View.setBackground does not exist before API 16 (Jelly Bean), so the deprecated
            // setBackgroundDrawable is used. This branch takes its colour from
            // getBackgroundColor() and never consults the stored "button_color" preference.
            imgIAccept.setBackgroundDrawable(CommonUtils.getCustomRoundShapeDrawable(getBackgroundColor()));
        } else {
            // From API 16 on, a colour string saved under "button_color" overrides the default
            // tint. The preference is read again on each of the three calls in this block rather
            // than once into a local.
            if (Preferences.getPreference(TermsConditionActivity.this, "button_color") != null) {
                // An empty string falls through to the default tint below, since there is no
                // colour to parse.
                if (!TextUtils.isEmpty(Preferences.getPreference(TermsConditionActivity.this, "button_color"))) {
                    // Color.parseColor reads strings such as "#FF5722" and returns the ARGB int
                    // 0xFFFF5722, with alpha filled in as fully opaque. A string it cannot parse
                    // makes it throw IllegalArgumentException, and nothing here catches it.
                    imgIAccept.setBackground(CommonUtils.getCustomColorRoundShapeDrawable(TermsConditionActivity.this, Color.parseColor(Preferences.getPreference(TermsConditionActivity.this, "button_color"))));
                } else {
                    // Fallback for a stored but empty preference: the same drawable factory,
                    // tinted with the activity's default background colour.
                    imgIAccept.setBackground(CommonUtils.getCustomColorRoundShapeDrawable(TermsConditionActivity.this, getBackgroundColor()));
                }
            } else {
                // Fallback when no "button_color" preference is stored at all; it produces the
                // same result as the empty case above.
                imgIAccept.setBackground(CommonUtils.getCustomColorRoundShapeDrawable(TermsConditionActivity.this, getBackgroundColor()));
            }

        }
        // Assigned after the label listener has been attached, yet still before any click on the
        // label or button can occur.
        mIAccept = (CheckBox) findViewById(R.id.terms_Condition_checkbox);
        // A fixed literal rather than a string resource, so it reads the same whatever the device
        // locale.
        textTerms_TitleText.setText("Last modified: September 21, 2013");
        // The whole agreement is one concatenated literal in which "\n\n" pairs separate the
        // numbered sections. Its web address and email address become tappable only through the
        // Linkify call that follows.
        txtTerms.setText("\nEnd User Agreement for ExampleCo's Emergency Response System for Personal Safety\n\n" +
                "This End User License Agreement (this \"Agreement\") is between ExampleCo, LLC (\"provider\") and the person or entity (the \"User\") that uses the ExampleCo emergency response software. By using the Technology or clicking the \"I AGREE\" button, Users acknowledge that they have read this Agreement, understands it, and agrees to be bound by it. If you do not agree to all of the terms set forth in this agreement you are not authorized to use the technology and should exit from the application immediately.\n" +
                "\n\n" +
                "1. Use of the Service.\n\n" +
                "Our Service contains a mobile safety application \"app\" and a cloud based website service for public safety officials and app users. The Service enables app users to signal for help at the touch of a button, take photos and videos of crime tips and report them, set a safety check and more.\n\n" +

                "ExampleCo grants User a personal, non-exclusive, non-commercial, non-transferable license to download, install and use the Service on any mobile device that User owns or have rights to use with such download and use only in accordance with these Terms and Conditions, which may be modified at any time at the sole discretion of ExampleCo without any obligation to provide Users with notice. User's access and license may be subject to an agreement between ExampleCo and User's Organization, and User agrees to be subject to all license and other requirements under User's Organizational Agreement.\n\n" +

                "NOT A REPLACEMENT FOR 911 EMERGENCY SERVICES\n\n" +

                "The Service is not a replacement for 911. Even if User's mobile device and the Technology has cellular service, there are still many variable that ExampleCo has no control over and we do not and cannot guarantee that data will be transmitted promptly. If you are in immediate danger or are the victim of a crime, you should call 911 or the appropriate law enforcement personnel and not rely on the ExampleCo services.\n\n" +

                "2. Ownership. Except for your personal information, the Service and all materials therein, including, without limitation, software, text photos, graphics, logos, intellectual property, audio and video are the exclusive property of ExampleCo LLC and its licensors (If any). Users agree not to sell, license, rent, modify, distribute, copy, reproduce, transmit, publicly display, adapt, publish, edit or create derivative works from any ExampleCo Content. Use of the ExampleCo system for any purpose not expressly permitted by this Agreement is strictly prohibited.\n\n" +

                "Users may choose, or ExampleCo may periodically ask Users to submit ideas and comments about the Service, including, without limitation, how to improve the service By submitting any idea, User agrees that your disclosure is without restriction, gratuitous and will not place ExampleCo under any obligation. If you provide ExampleCo with any ideas whether orally, in writing, or in any other way, you grant ExampleCo a non-exclusive, worldwide, royalty-free, sub-licensable and non-revocable license to develop, make, have made, reproduce, modify, make derivative works of, sell, and offer to seel ideas as part of ExampleCos Services. Company is free to use the idea without any additional compensation to you, and/or to disclose the idea on a non-confidential basis to anyone. You further acknowledge that, by acceptance of your submission ExampleCo does not waive any rights to use similar or related ideas previously known to Company, or developed by its employees, or obtained from sources other than you.\n\n" +

                "3. Restrictions. User may not use the Technology for any purpose other than as set forth in this Agreement. User may not copy, use, transfer or modify the Technology to any third party, in whole or in part, except as expressly provided in this Agreement. User may not disassemble, translate, or reverse engineer the Technology or any code of the Technology, or otherwise attempt to access the Technologies source code, or authorize any third-party to do any of the foregoing. The license granted hereunder is personal to the User, and any attempt by the User to transfer any of the rights, duties or obligations hereunder shall terminate this Agreement and be void. The User may not loan, rent, lease or resell the Technology in any part, in any way. rent, lease, loan, resell, or distribute the Technology or any part thereof in any way.\n\n" +
                "4. Eligibility. The service is available only to individuals who are at least 14 years old and have otherwise achieved the age of adulthood in the applicable jurisdiction so as to be able to legally enter into this agreement. You represent and warrant that if you are an individual, you are of legal age to form a binding contract, and that all registration and other information you submit or provide to ExampleCo is accurate and truthful. ExampleCo may, at its sole discretion, refuse to offer the Service to any person or entity. This provision is void where prohibited by law and the right to access the service is revoked in such jurisdictions. ExampleCo may change its eligibility criteria at any time.\n\n" +
                "5. Privacy.  ExampleCo understands that private information is very important to Users. We take your privacy very seriously. You can read out full privacy policy at www.exampleco.example/PrivacyPolicy. By visiting of using ExampleCos website or Services, or by agreeing to the terms of this Agreement, You agree to the terms and conditions of the ExampleCo Privacy Policy. By using the Technology, User explicitly consent to ExampleCo and its affiliate organizations use of any personally identifiable information about User collected by that User provides, in accordance with the Family Educational Rights and Privacy Act.\n\n" +
                "6. Third-Party Links. The Service may contain links to third-party websites, advertisers, services, special offers, or other events or activities that are not owned or controlled by ExampleCo. ExampleCo does not endorse or assume any responsibility for such third-party sites, materials, products or services. If you access a third party website from the Service, you do so at your own risk, and you understand that this Agreement and ExampleCos Privacy Policy do not apply to your use of such sites. You expressly relieve ExampleCo from any and all liability arising from your use of any third-party website, service, or content.\n\n" +
                "7. DISCLAIMER OF WARRANTIES; EXCLUSION OF WARRANTY. THE SERVICE IS PROVIDED ON AN \"AS IS\" AND \"AS AVAILABLE\" BASIS. USE OF THE SERVICE IS AT YOUR OWN RISK. TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW, THE SERVICE IS PROVIDED WITHOUT WARRANTIES OF ANY KIND, WHETHER EXPRESS OR IMPLIED, INCLUDING, BUT NOT LIMITED TO, IMPLIED WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE, OR NON-INFRINGEMENT. USER ACKNOWLEDGES AND AGREES THAT USE OF THE SERVICE IS AT USER'S SOLE RISK AND THAT THE ENTIRE RISK AS TO SATISFACTORY QUALITY, ACCURACY AND PERFORMANCE, IS WITH USER. USER ACKNOWLEDGES THAT USE OF THE TECHNOLOGY IS NOT A SUBSTITUTE FOR USER'S GOOD JUDGMENT AND THAT USER ASSUMES ANY AND ALL RISK ARISING FROM OR RELATED TO ANY SITUATION, EVENTS OR LOCATIONS IN WHICH USER PLACES HIMSELF/HERSELF WHEN USING OR ACCESSING THE SERVICE. TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW, EXAMPLECO HEREBY DISCLAIMS ALL WARRANTIES AND CONDITIONS WITH RESPECT TO TECHNOLOGY AND SERVICES, WHETHER EXPRESS, IMPLIED OR STATUTORY WARRANTIES OR REPRESENTATIONS OF ANY KIND. USER UNDERSTANDS AND AGREES THAT THERE IS NO GUARANTEE THAT THE EXAMPLECO TECHNOLOGY WILL FUNCTION AS INTENDED, THAT ALL THE FUNCTIONALITY OR ANY FUNCTIONALITY WILL BE OPERATIONAL AT ALL TIMES. . EXAMPLECO MAKES NO REPRESENTATIONS OR WARRANTIES THAT THE TECHNOLOGY WILL ALWAYS OR EVER BE OPERATIONALLY AVAILABLE, AND USER ACKNOWLEDGES SUCH. USER RECOGNISES THAT THERE ARE NUMEROUS FACTORS OUTSIDE OF EXAMPLECO CONTROL, INCLUDING BUT NOT LIMITED TO GPS ACCURACY, CELLULAR SIGNAL STRENGTH, CONDITION OF A WIRELESS DEVICE, MOBILE PROVIDER, DEVICE OPPERATING SYSTEM AND POWER OUTTAGES. EXAMPLECO MAKES NO REPRESENTATIONS OR WARRANTIES AS TO THE ACCURACY OR VALIDITY OF ANY SERVICES, WILL BE FREE FROM INTERRUPTIONS, ERRORS OR BUGS, OR HARMFUL OR DANGEROUS CODE. EXAMPLECO MAKES NO REPRESENTATIONS OR WARRANTIES OF ANY KIND WHATSOEVER AND DISCLAIMS ALL SUCH WARRANTIES, INCLUDING EXPRESS, IMPLIED OR STATUTORY, INCLUDING, WITHOUT LIMITATION, ANY WARRANTIES OF MERCHANTABILITY OR FITNESS FOR ANY PARTICULAR PURPOSE OR NON-INFRINGEMENT OF INTELLECTUAL PROPERTY RIGHTS RELATING TO THE TECHNOLOGY.\n\n" +
                "8. LIMITATION OF LIABILITY. EXAMPLECO ACCEPTS NO LIABILITY OF ANY KIND FOR THE CONSEQUENCES OF USING THE TECHNOLOGY OR THE FAILURE OF THE TECHNOLOGY TO PRODUCE ANY INTENDED BENEFIT.EXCEPT AS SPECIFICALLY PROVIDED HEREIN AND TO EXTENT ALLOWABLE UNDER THE LAW, USER AGREES TO WAIVE AND NEITHER EXAMPLECO NOR USER'S ORGANIZATION, EXAMPLECO AFFILIATES, AGENTS OR RESELLERS SHALL BE LIABLE FOR ANY CLAIM, DEMAND, ACTION, COSTS, EXPENSE OR DAMAGES ARISING FROM OR RELATING TO THE USER'S USE OF OR ACCESS TO THE SERVICE AND ANY PERSONAL INJURY OR PROPERTY DAMAGE SUFFERED BY USER WHILE USING THE TECHNOLOGY. EXAMPLECO ACCEPTS NO LIABILITY OF ANY KIND FOR THE CONSEQUENCES OF USING THE TECHNOLOGY OR THE FAILURE OF THE TECHNOLOGY TO PRODUCE ANY INTENDED BENEFIT. EXAMPLECO'S TOTAL LIABILITY TO USER UNDER THIS AGREEMENT SHALL BE LIMITED TO THE $100.\n\n" +

                "9. Indemnification. User agrees to indemnify and hold ExampleCo, its officers, directors, employees, affiliates, subsidiaries, successors, assigns, directors, officers, agents, service providers, suppliers, employees, and representatives harmless from any and all claims, losses, demands, fines penalties, costs, and expenses including reasonable attorney fees and court costs, made by any third party due to or arising out of, or User's violation of any rights of another made by or on behalf of User or any third party in connection with or arising out of your download, access, and/or use of the Technology, including any content or services provided therein, any information transmitted during User's use of the Technology, User's violation of any term or condition of the Terms of Use, User's breach of any of the representations and warranties herein, and your violation of applicable laws or any rights of another person or entity.\n\n" +
                "10. Termination. This Agreement may be terminated immediately if User breaches any term of this Agreement. ExampleCo may terminate this Agreement at any time or restrict or prevent User from accessing or using the Technology at any time, for any reason or no reason at all, without providing any notice whatsoever to User. EXAMPLECO may also terminate the Agreement and License in the event that the Agreement with User's Organization is terminated. User may terminate this Agreement at any time by notifying ExampleCo in writing. Upon termination of this Agreement, the license granted herein to User and User's access to the Technology shall immediately cease and User shall immediately cease all use of the Technology and remove all copies of the Technology and any related code from all electronic devices.\n\n" +
                "11. Compliance with Laws and Terms of Use. When using the Technology, User shall comply with all laws, rules, regulations and policies applicable to User, ExampleCo and/or the Technology, including, without limit, all rules and policies of any educational institution, the Family Educational Rights and Privacy Act (\"FERPA\") and ExampleCos Terms of Use.\n\n" +
                "12. Governing Law. You agree that the Service shall be deemed solely based in Ohio; and the Service shall be deemed a passive one that does not give rise to personal jurisdiction over ExampleCo, either specific or general, in jurisdictions other than Ohio. This Agreement shall be governed by the internal substantive laws of the State of Ohio, without respect to its conflict of laws principles. You agree to submit to the personal jurisdiction of the federal and state courts located in Ohio for any actions for which we retain the right to seek injunctive or other equitable relief in a court of competent jurisdiction to prevent the actual or threatened infringement, misappropriation or violation of a our copyrights, trademarks, trade secrets, patents, or other intellectual property or proprietary rights, as set forth in the Arbitration provision below.\n\n" +

                "13. Arbitration. For any dispute with ExampleCo, you agree to first contact us at legal@exampleco.example and attempt to resolve the dispute with us informally. In the event that ExampleCo is not able to resolve a dispute, both parties agree to resolve any claim, controversy or dispute (not including ExampleCos claims for injunctive relief) in connection to this agreement using binding arbitration by the American Arbitration Association (\"AAA\") under the Commercial Arbitration Rules and Supplementary Procedures for Consumer Related Disputes then in effect for the AAA, except as provided herein. The arbitration will be conducted in Cleveland, Ohio unless you and ExampleCo agree otherwise. Each party will be responsible for paying any AAA filing, administrative and arbitrator fees in accordance with AAA rules. The award rendered by the arbitrator shall include costs of arbitration, reasonable attorneys' fees and reasonable costs for expert and other witnesses, and any judgment on the award rendered by the arbitrator may be entered in any court of competent jurisdiction. Nothing in this Section shall prevent either party from seeking injunctive or other equitable relief from the courts as necessary to prevent the actual or threatened infringement, misappropriation, or violation of that party's data security, Intellectual Property Rights, or other proprietary rights. ALL CLAIMS MUST BE BROUGHT IN THE PARTIES' INDIVIDUAL CAPACITY, AND NOT AS A PLAINTIFF OR CLASS MEMBER IN ANY PURPORTED CLASS OR REPRESENTATIVE PROCEEDING. FURTHERMORE, THE ARBITRATOR MAY NOT CONSOLIDATE MORE THAN ONE PERSON'S CLAIMS. YOU AGREE THAT, BY ENTERING INTO THIS AGREEMENT, YOU ARE WAIVING THE RIGHT TO A TRIAL BY JURY AND TO PARTICIPATE IN A CLASS ACTION.\n\n" +

                "14. Severability. In the event that any one or more of the provisions of this Agreement are held to be invalid or otherwise unenforceable, the enforceability of the remaining provisions shall be unimpaired and enforced to the full extent permitted by law.\n\n" +

                "15. Waiver. No failure or delay by either party in exercising any right, power or privilege hereunder shall operate as a waiver thereof, nor shall any single or partial exercise thereof preclude any other or further exercise thereof or the exercise of any other right, power or privilege hereunder.\n\n" +

                "16. Assignment. User may not assign this Agreement or any rights or licenses granted to User under this Agreement without ExampleCos prior written consent. ExampleCo may assign this Agreement at any time in its sole discretion.\n\n" +

                "17. Force Majeure. Neither party will be liable for failure to perform or delay in performance of any obligation under this Agreement if such failure or delay is due to fire, flood, earthquake, war (declared or undeclared), commercial impracticability, embargo, blockade, legal prohibition, governmental action, insurrection, damage, destruction or any other cause beyond the reasonable control of such party.\n\n" +

                "18. Entire Agreement. This Agreement contains the entire agreement between ExampleCo and User with respect to the subject matter hereof and supersedes and replaces any prior agreements between the parties with respect to such subject matter.");

        // Linkify scans the text the view holds at this moment, so it must run after setText; a
        // later setText with a plain string would replace the text and drop the links. Web URLs
        // and email addresses become clickable spans. addLinks also gives the view a link movement
        // method when it finds a match, so taps reach those spans.
        Linkify.addLinks(txtTerms, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        // The accept handler is the way forward from this screen. It reads the checkbox when
        // tapped, not when attached, so ticking done via the label or the box both count.
        imgIAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unticked box leaves the user on this screen with a toast, and no preference
                // is written.
                if (mIAccept.isChecked()) {
                    // Both flags are written as true before navigation, so they are stored even
                    // though this activity finishes right after. Tapping accept again would just
                    // rewrite the same values.
                    Preferences.setPreference(getApplicationContext(), "first_time_comes", true);
                    // Stored under the exact key "EMPTY_LIST" with the application context, like
                    // the flag above. Any reader must use the same key string.
                    Preferences.setPreference(getApplicationContext(), "EMPTY_LIST", true);
                    // The explicit intent targets the dashboard class directly, so no intent
                    // filter is involved in resolving it.
                    Intent mIntent = new Intent(TermsConditionActivity.this, MainDashBoardActivity.class);
                    // Passes the boolean extra "isfromregister" as false. The receiving activity
                    // must read it under this exact key, otherwise it gets its own default
                    // instead.
                    mIntent.putExtra("isfromregister", false);
                    // Launches the dashboard before this activity finishes, so there is no gap in
                    // which neither screen is shown.
                    startActivity(mIntent);
                    // overridePendingTransition applies to the transition just requested, so it
                    // must follow startActivity directly. The new screen slides in from the right
                    // while this one slides out to the left.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // Removes this screen from the back stack, so pressing Back on the dashboard
                    // does not return to the agreement.
                    finish();
                } else {
                    // Uses the application context for the toast. The message is a fixed literal,
                    // so it is not localised with the app's string resources.
                    new ToastUtils(getApplicationContext()).showToast("Please Accept Terms & Conditions");
                }
            }
        });
    }
}
