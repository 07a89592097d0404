package com.ixdavio.statussaver.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoTo {

    public static void startWithFinish(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        activity.finish();
    }

    public static void startWithExtra(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static Bundle getIntent(Activity activity) {
        return activity.getIntent().getExtras();
    }
}
