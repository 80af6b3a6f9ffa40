/*
 * Shows a home menu of nine buttons. Eight of them open other feature screens, and the ninth
 * starts an ad list request. On creation the screen adds a client update requestor to the
 * inherited model queue under the key "requestor" and starts an update check. The listener's
 * callbacks are all empty, so this screen does nothing with the result of the check.
 */
package com.tortemex.campus.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortemex.campus.ClubBaseActivity;
import com.tortemex.campus.R;
import com.tortemex.campus.requestor.AdListRequestor;
import com.tortemex.campus.requestor.ClientUpdateRequertor;
import com.tortemex.util.model.AbstractModel;

public class HomePageActivity extends ClubBaseActivity implements View.OnClickListener {
    ClientUpdateRequertor mClientUpdateRequertor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);
        initView();

        mClientUpdateRequertor = new ClientUpdateRequertor(this, mClientUpdateListener, this);
        // mModelManageQueue is not declared in this class, so it comes from ClubBaseActivity. The
        // requestor is added to it before checkUpdate is called.
        mModelManageQueue.addTaskModel("requestor", mClientUpdateRequertor);
        mClientUpdateRequertor.checkUpdate();
    }

    /**
     * All three callbacks are empty, so success, failure and progress reports from the update
     * check change nothing on this screen.
     */
    private AbstractModel.OnModelProcessListener mClientUpdateListener = new AbstractModel.OnModelProcessListener() {

        @Override
        public void onSuccess(AbstractModel requestor) {

        }

        @Override
        public void onFailed(AbstractModel requestor, int errorCode) {

        }

        @Override
        public void onProgress(AbstractModel model, int progress) {

        }
    };

    private void initView() {
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn4).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn6).setOnClickListener(this);
        findViewById(R.id.btn7).setOnClickListener(this);
        findViewById(R.id.btn8).setOnClickListener(this);
        findViewById(R.id.btn9).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn1:
                startActivity(new Intent(getBaseContext(), VSharePointActivity.class));
                break;
            case R.id.btn2:
                // This screen is started for a result with request code 15, but onActivityResult
                // below only calls the superclass, so this class never reads that result.
                startActivityForResult(new Intent(this, ClockCreateActivity.class), 15);
                break;
            case R.id.btn3:
                startActivity(new Intent(this, ClockListActivity.class));
                break;
            case R.id.btn4:
                startActivity(new Intent(this, MzoneLoginActivity.class));
                break;
            case R.id.btn5:
                startActivity(new Intent(this, BookListActivity.class));
                break;
            case R.id.btn6:
                // MZoneActivity's intent builder gets an empty string as its second argument.
                startActivity(MZoneActivity.getIntent(getBaseContext(), ""));
                break;
            case R.id.btn7:
                startActivity(new Intent(this, ClubListActivity.class));
                break;
            case R.id.btn8:
                startActivity(new Intent(this, ClubVideoListActivity.class));
                break;
            case R.id.btn9:
                // The requestor is a local variable, so this activity keeps no reference to it or
                // to its response.
                AdListRequestor adListRequestor = new AdListRequestor(getBaseContext(), this);
                adListRequestor.request();
                break;
            default:
                break;
        }
    }

    /**
     * Only the superclass handles results, including those for request code 15 from btn2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
