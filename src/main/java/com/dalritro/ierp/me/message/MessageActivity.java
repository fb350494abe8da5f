/*
 * Hosts three message tabs (personal, system and mail), swapping one content area between three
 * fragment instances as a radio group changes. onCreate reads the counts passed in the starting
 * intent and shows a marker on each tab whose count is nonzero. It then checks the personal tab so
 * the listener loads that tab first. Each tab change sets the title, replaces the fragment and
 * moves the underline. The fragments call back in to hide their marker once a page has loaded and,
 * for the mail tab, to show or hide the compose button.
 */
package com.dalritro.ierp.me.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.message.MessageCount;
import com.dalritro.ierp.frame.BaseChildActivity;

public class MessageActivity extends BaseChildActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup topbarGroup;
    private RadioButton meRadio, systemRadio, mailRadio;
    private MessageCount messageCount;

    private MessageMeFragment meFragment;
    private MessageMailFragment mailFragment;
    private MessageSystemFragment systemFragment;

    private View topbarVer01, topbarVer02, topbarHor01, topbarHor02, topbarHor03;
    private View meMarker,systemMarker,mailMarker;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // The starting intent must carry a MessageCount under "data"; the marker checks below
        // dereference it without a null check.
        messageCount = (MessageCount) getIntent().getSerializableExtra("data");

        topbarGroup = (RadioGroup) findViewById(R.id.message_topbar_lay);
        meRadio = (RadioButton) findViewById(R.id.message_me);
        systemRadio = (RadioButton) findViewById(R.id.message_system);
        mailRadio = (RadioButton) findViewById(R.id.message_mail);

        // Each fragment is created once and kept in a field, so switching tabs reattaches the same
        // instance, and its loaded list and paging state survive.
        meFragment = new MessageMeFragment();
        mailFragment = new MessageMailFragment();
        systemFragment = new MessageSystemFragment();

        topbarVer01 = findViewById(R.id.message_topbar_ver01);
        topbarVer02 = findViewById(R.id.message_topbar_ver02);
        topbarHor01 = findViewById(R.id.message_topbar_hor01);
        topbarHor02 = findViewById(R.id.message_topbar_hor02);
        topbarHor03 = findViewById(R.id.message_topbar_hor03);

        meMarker=findViewById(R.id.message_marker01);
        systemMarker=findViewById(R.id.message_marker02);
        mailMarker=findViewById(R.id.message_marker03);


        // A marker is visible only for a nonzero count; for example, a personal count of 3 shows
        // meMarker, while 0 removes it from layout with GONE.
        if(messageCount.getPersonalCount()==0)
            meMarker.setVisibility(View.GONE);
        
        else meMarker.setVisibility(View.VISIBLE);

        if(messageCount.getSystemCount()==0)
            systemMarker.setVisibility(View.GONE);
        else systemMarker.setVisibility(View.VISIBLE);



        if(messageCount.getInstationCount()==0)
            mailMarker.setVisibility(View.GONE);
        else mailMarker.setVisibility(View.VISIBLE);


        // The listener is registered before the check so that checking the personal tab reaches
        // onCheckedChanged and puts up its title and fragment.
        topbarGroup.setOnCheckedChangeListener(this);
        meRadio.setChecked(true);


    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Each branch keeps both vertical dividers visible and makes exactly one horizontal
        // underline visible, the one under the chosen tab; an unknown id changes nothing.
        switch (checkedId) {

            case R.id.message_me: {
                setTitleRes(R.string.message_title_me);
                switchFragment(meFragment);

                topbarVer01.setVisibility(View.VISIBLE);
                topbarVer02.setVisibility(View.VISIBLE);
                topbarHor01.setVisibility(View.VISIBLE);
                topbarHor02.setVisibility(View.INVISIBLE);
                topbarHor03.setVisibility(View.INVISIBLE);

                break;
            }

            case R.id.message_system:
                setTitleRes(R.string.message_title_system);
                switchFragment(systemFragment);

                topbarVer01.setVisibility(View.VISIBLE);
                topbarVer02.setVisibility(View.VISIBLE);
                topbarHor01.setVisibility(View.INVISIBLE);
                topbarHor02.setVisibility(View.VISIBLE);
                topbarHor03.setVisibility(View.INVISIBLE);
                break;

            case R.id.message_mail:
                setTitleRes(R.string.message_title_mail);
                switchFragment(mailFragment);

                topbarVer01.setVisibility(View.VISIBLE);
                topbarVer02.setVisibility(View.VISIBLE);
                topbarHor01.setVisibility(View.INVISIBLE);
                topbarHor02.setVisibility(View.INVISIBLE);
                topbarHor03.setVisibility(View.VISIBLE);
                break;

        }

    }

    /**
     * Replaces whatever fragment is in message_content without adding to the back stack; commit
     * schedules the transaction rather than running it at once.
     */
    private void switchFragment(Fragment f) {
        getSupportFragmentManager().beginTransaction().replace(R.id.message_content, f).commit();
    }

    /**
     * Uses the inherited rightBtn. The mail fragment calls this from onResume and hideEditButton
     * from onPause, so the button appears only while the mail tab is resumed, and a click opens an
     * empty composer.
     */
    public void showEditButton() {
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(R.drawable.message_edit_select);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mailFragment.showComposer(null);
            }
        });
    }

    public void hideEditButton() {
        rightBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Each hide method is called by its fragment after a page has loaded, clearing that tab's
     * marker.
     */
    public void hideMeMarker(){
     meMarker.setVisibility(View.GONE);
    }

    public void hideSystemMarker(){
        systemMarker.setVisibility(View.GONE);
    }
    
    public void hideMailMarker(){
        mailMarker.setVisibility(View.GONE);
    }
}
