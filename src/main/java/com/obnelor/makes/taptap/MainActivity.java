/*
 * Bridges a Unity game to a rewarded-video ad SDK. onCreate requests permissions and starts an
 * asynchronous ad load. The loaded ad is kept in a field that ShowTTAds plays on the UI thread. Ad
 * events go to the Unity object "System" as OnAdShow, OnAdClose and OnVideoComplete messages, and
 * each shown ad starts the next load. Resume and pause are mirrored to TeaAgent.
 */
package com.obnelor.makes.taptap;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.game.plugin.protocol;
import com.ss.android.common.applog.TeaAgent;
import com.unity3d.player.UnityPlayer;

import jp.briberel.makessei.AppActivity;

import utils.gamebox.req.ProtocolBase;

public class MainActivity extends AppActivity implements TTAdNative.RewardVideoAdListener {
    /**
     * Null until onRewardVideoAdLoad first runs, then replaced by each later load; ShowTTAds reads
     * it.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        // plugin
        protocol.r(this);

        super.onCreate(savedInstanceState);
        // The SDK's own permission request runs before this activity's camera and storage check
        // below.
        TTAdSdk.getAdManager().requestPermissionIfNecessary(this);

        getPermission();
        loadAd();
    }

    private void getPermission() {
        //检测权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

            // Only the camera permission is tested; when it is missing, both permissions are
            // requested together with request code 1. Below API 23 nothing is requested at
            // runtime.
            if (ContextCompat.checkSelfPermission(this,android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // 没有相机权限，去申请权限，会弹出对话框
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Paired with TeaAgent.onPause below so each visible period is reported with a start and
        // an end.
        TeaAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        TeaAgent.onPause(this);
    }

    //注意： Activity实现RewardVideoAdListener接口
    private void loadAd() {
        // Asks for two ads with a 1080x1920 px image size and a reward of 3. The load is
        // asynchronous, and its result arrives at onRewardVideoAdLoad or onError on this activity.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("945077113")
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1080, 1920) //单位px
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("") //用户id
                .setOrientation(1)
                .setMediaExtra("media_extra") //用户透传的信息
                .build();
        //step3:创建广告请求接口类，并执行广告请求动作
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = adManager.createAdNative(getApplicationContext());
        //step4:请求广告，调用激励视频广告异步请求接口
        mTTAdNative.loadRewardVideoAd(adSlot, this);
    }


    /**
     * Does nothing when isbreak is false. If no ad has loaded yet, it sends OnAdClose at once so
     * the Unity side still gets its close event. Otherwise the show call is posted to the UI
     * thread, because callers may run on another thread.
     */
    public void ShowTTAds(boolean isbreak) {
        if (isbreak) {
            if (mttRewardVideoAd == null) {
                UnityPlayer.UnitySendMessage("System", "OnAdClose", "");
                return;
            }
            this.runOnUiThread(() -> {
                mttRewardVideoAd.showRewardVideoAd(MainActivity.this);
            });
        }
    }

    //Activity实现RewardVideoAdListener接口
    @Override
    public void onError(int code, String message) {

    }

    /**
     * 视频广告加载后，视频资源缓存成功的回调
     */
    @Override
    public void onRewardVideoCached() {

    }

    //视频广告加载到素材的回调
    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        // Storing the ad here is what lets ShowTTAds play it.
        mttRewardVideoAd = ad;
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                UnityPlayer.UnitySendMessage("System", "OnAdShow", "");
                // Starts loading the next ad as soon as this one shows, so a later ShowTTAds call
                // has an ad ready.
                loadAd();
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
                UnityPlayer.UnitySendMessage("System", "OnAdClose", "");
            }

            //视频播放完成回调
            @Override
            public void onVideoComplete() {
                UnityPlayer.UnitySendMessage("System", "OnVideoComplete", "");
            }

            @Override
            public void onVideoError() {

            }

            //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {

            }

            @Override
            public void onSkippedVideo() {
                // A skip is reported to Unity with the same OnAdClose message as a normal close.
                UnityPlayer.UnitySendMessage("System", "OnAdClose", "");
            }
        });
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    @Override
    protected void onStart() {
        // Runs on every start of the activity, including returns from the background, before
        // super.onStart.
        ProtocolBase.postRequest(this);
        super.onStart();
    }
}
