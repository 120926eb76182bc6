/*
 * Connects the SDK core to Google services. initialize sets the Google SDK version and the log tag
 * built from it, which the later log calls here use, and then starts Play services through
 * GoogleCredentialLogin. openReview asks Google Play for an in-app review flow, launches it, and
 * reports success to the caller even when the request fails. getGGAdvertisingId reads the
 * advertising ID through reflection, unless a manifest flag turns it off, and returns an empty
 * string whenever it cannot get one.
 */
package com.wa.sdk.gg.core;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.gg.GoogleCredentialLogin;
import com.wa.sdk.gg.GoogleLogTag;
import com.wa.sdk.gg.GoogleSdkInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WAGGCore extends WAICore {


    @Override
    public void initialize(Activity activity) {
        // The version is assigned first because the tag on the next line is derived from it.
        GoogleSdkInfo.VERSION = "4.10.0_GOOGLE4.10.0";
        GoogleLogTag.TAG = "WASDK_" + GoogleSdkInfo.VERSION;

        GoogleCredentialLogin.getInstance().initPlayServices(activity);
    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public void openReview(final Activity activity, final WACallback<Boolean> callback) {
        LogUtil.d(GoogleLogTag.TAG, "start open google review ");
        final ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        // The request is asynchronous, and the listener runs launchReview on completion whether
        // the request succeeded or failed.
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> launchReview(reviewManager, activity, callback, task));
    }

    /**
     * 执行应用内评价
     */
    private static void launchReview(ReviewManager reviewManager, Activity activity, WACallback callback, Task<ReviewInfo> task) {
        // Only a successful task holds a ReviewInfo; calling getResult on a failed Task throws
        // instead of returning one.
        if (task.isSuccessful()) {
            Task<Void> flow = reviewManager.launchReviewFlow(activity, task.getResult());
            // Only the complete listener reaches the callback, and it fires for every outcome; the
            // cancel, success and failure listeners just log.
            flow.addOnCompleteListener((Task<Void> task1) -> onReviewFlowComplete(callback, task1))
                    .addOnCanceledListener(() -> onReviewCanceled())
                    .addOnSuccessListener((Void result) -> onReviewSucceeded(result))
                    .addOnFailureListener((Exception e) -> onReviewFailed(e));

        } else {
            // A failed request still reports success with true, so the caller goes on as if the
            // review had been shown.
            callback.onSuccess(200, "", true);
            LogUtil.e(GoogleLogTag.TAG, "There was some problem, continue regardless of the result.");
        }
    }

    /**
     * 评审流程结束,无论评审结果如何
     */
    private static void onReviewFlowComplete(WACallback callback, Task<Void> task) {
        LogUtil.d(GoogleLogTag.TAG, "open google review result: complete");
        // The task result is not inspected, so the callback always receives 200 and true here.
        callback.onSuccess(200, "", true);
    }

    /**
     * 评审回调被取消
     */
    private static void onReviewCanceled() {
        LogUtil.d(GoogleLogTag.TAG, "open google review result: cancel");
    }

    /**
     * 评审回调成功
     */
    private static void onReviewSucceeded(Void result) {
        LogUtil.v(GoogleLogTag.TAG, "open google review result: success");
    }

    /**
     * 评审回调失败
     */
    private static void onReviewFailed(Exception e) {
        LogUtil.e(GoogleLogTag.TAG, "open google review result: failure - " + e);
    }


    @Override
    public String getGGAdvertisingId(Context context) {
        // A missing meta-data entry counts as enabled, so only an explicit false skips the lookup.
        boolean enable = WAUtil.getMataDatasFromManifest(context)
                .getBoolean("com.wa.sdk.interface.ENABLE_ADS", true);
        if (!enable) {
            return "";
        }

        String aId = "";
        try {
            LogUtil.v("WAGGCore", "start get GAID");
            // The class is found by name at runtime, so the advertising identifier library is not
            // needed at compile time; if it is absent, ClassNotFoundException is caught below and
            // the empty ID is returned.
            final StringBuffer aIdClassName = new StringBuffer("com.google.android").append(".gm").append("s.ad").append("s.iden")
                    .append("tifier.Advert").append("isingId").append("Client");

            final Class<?> cls = Class.forName(aIdClassName.toString());
            LogUtil.v("WAGGCore", "getting gaid cls not null");
            final StringBuffer aIdMethodName = new StringBuffer("getA").append("dvert").append("isingId")
                    .append("Info");
            // The looked-up method is static and takes a Context, which is why invoke passes null
            // as its receiver.
            final Method aIdMethod = cls.getMethod(aIdMethodName.toString(), Context.class);

            // 通过反射获取广告跟踪参数配置类相关值
            aIdMethod.invoke(null, context);
            // 第一个参数用静态可不传，第二个传上下文
            final Object adInfo = aIdMethod.invoke(null, context);

            // 通过反射获取谷歌广告Id值
            final Method getId = adInfo.getClass().getMethod("getId");
            // A null result from getId leaves aId as the empty string.
            Object getIdObj = getId.invoke(adInfo);
            if (getIdObj != null) {
                aId = getIdObj.toString();
            }
        } catch (ClassNotFoundException e) {
            LogUtil.w("WAGGCore", "------Could not invoke aIDmethod, ClassNotFoundException------" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LogUtil.w("WAGGCore", "------Could not invoke aIDmethod, NoSuchMethodException------" + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtil.w("WAGGCore", "------Could not invoke aIDmethod, IllegalAccessException------" + e.getMessage());
        } catch (InvocationTargetException e) {
            LogUtil.w("WAGGCore", "------Could not invoke aIDmethod, InvocationTargetException------" + e.getMessage());
        }
        // Every outcome is logged, including the empty string for a disabled or failed lookup.
        LogUtil.e("WAGGCore", "------ GAID(google ads id) is: " + aId + " ------");
        return aId;
    }
}
