/*
 * Handles a broadcast asking the keyboard to enable a theme shipped as a separate APK. The
 * themeType extra selects the path: "1" loads the package's resources through ApkResourceManager,
 * and "2" reads a theme id from the package metadata, stores it as the keyboard layout and
 * releases any loaded package resources. Both paths first check the package prefix. Then
 * InputMethodState decides whether the setup wizard or the main screen opens. Last,
 * ContentViewManager is cleared, the keyboard is refreshed and the theme-update broadcast is sent;
 * any other themeType only logs the value.
 */
package com.vellaria.simplekeyboard.theme.apk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.inputmethod.keyboard.KeyboardHelper;
import com.vellaria.simplekeyboard.SetupWizardActivity;
import com.vellaria.simplekeyboard.theme.apk.APKRescourceUtil;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.theme.apk.InputMethodState;
import com.vellaria.simplekeyboard.theme.apk.ThemePackageMonitor;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.ui.MainActivity;
import com.vellaria.simplekeyboard.ui.ContentViewManager;
import com.vellaria.simplekeyboard.utils.DebugLog;
import com.vellaria.simplekeyboard.utils.AppPreferences;

public class ThemeAPKEnableReceiver extends BroadcastReceiver {


    private static final String logTag = ThemeAPKEnableReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing or empty name falls back to "Theme", so the toast below reads "Theme Enable".
        String themeName = intent.getStringExtra("themeName");
        if(TextUtils.isEmpty(themeName)){
            themeName = "Theme";
        }

        String themeType = intent.getStringExtra("themeType");
        Log.i(logTag,"themeType:"+themeType);
        if("1".equals(themeType)){
            String themePackageName = intent.getStringExtra("themePackageName");
            // A null package, or one outside the theme prefix, ends handling silently before any
            // preference or monitor changes.
            if(themePackageName == null || !themePackageName.startsWith("com.fotoable.keyboard"))
                return ;


            // Captured before the monitor is told about the package; compared later to decide
            // whether this theme is already the current one.
            String currentThemePackage = AppPreferences.getCurrentThemePackageName();

            ThemePackageMonitor.getInstance().addPackage(themePackageName);

            // 根据状态来进行 下一步操作
            int currentState = InputMethodState.getInputMethodState();

            // createPackageContext may give null; each branch that touches theme resources checks
            // for it, so with null only an activity is started.
            Context themeContext = ThemeFileHelper.createPackageContext(themePackageName);

            // STATE_NOT_ENABLED has no body and falls through, so both the not-enabled and the
            // enabled-but-not-default states open the setup wizard.
            switch (currentState){
                // 需先完成设置向导
                case InputMethodState.STATE_NOT_ENABLED:

                case InputMethodState.STATE_ENABLED:{
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // receiver's context rather than from an activity.
                    Intent setupIntent = new Intent(context, SetupWizardActivity.class);
                    setupIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(setupIntent);

                    // 根据  主题切换 切换键盘
                    if(themeContext != null){

                        // 发送主题更新广播
                        Intent textIntent = new Intent("com.vellaria.simplekeyboard.update.theme.action");
                        context.sendBroadcast(textIntent);

                        // 再次重新生成 view
                        ContentViewManager.getInstance().clear();
                        // 同时 刷新 键盘
                        KeyboardHelper.refreshKeyboard();

                        // The new resource util is installed last, after the broadcast has been
                        // sent and the keyboard refresh has been issued.
                        ApkResourceManager.getInstance().setResourceUtil(new APKRescourceUtil(themeContext));
                    }


                    break;
                }
                case InputMethodState.STATE_ENABLED_AND_DEFAULT: {

                    // 提示并打开主界面
                    Toast.makeText(context,themeName+" Enable", Toast.LENGTH_SHORT).show();
                    Intent activityIntent = new Intent(context, MainActivity.class);
                    activityIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityIntent);

                    // When the package is already the current theme, resources are loaded only if
                    // none are loaded yet, so an already shown theme does not rebuild its views.
                    if(themePackageName.equals(currentThemePackage)){


                        if(themeContext != null) {

                            if(ApkResourceManager.getInstance().getResourceUtil() == null){

                                // 发送主题更新广播
                                Intent textIntent = new Intent("com.vellaria.simplekeyboard.update.theme.action");
                                context.sendBroadcast(textIntent);

                                // 再次重新生成 view
                                ContentViewManager.getInstance().clear();
                                // 同时 刷新 键盘
                                KeyboardHelper.refreshKeyboard();


                                ApkResourceManager.getInstance().setResourceUtil(new APKRescourceUtil(themeContext));

                            }

                        }

                    }
                    else {
                        if(themeContext != null) {

                            // 发送主题更新广播
                            Intent textIntent = new Intent("com.vellaria.simplekeyboard.update.theme.action");
                            context.sendBroadcast(textIntent);

                            // 再次重新生成 view
                            ContentViewManager.getInstance().clear();
                            // 同时 刷新 键盘
                            KeyboardHelper.refreshKeyboard();

                            ApkResourceManager.getInstance().setResourceUtil(new APKRescourceUtil(themeContext));

                        }
                    }
                    break;
                }
                default:{
                    // Any state other than the three handled ones only logs; no activity starts
                    // and nothing changes.
                    DebugLog.log(logTag, "error current keyboard state not normal");
                    break;
                }
            }

        }else if("2".equals(themeType)){
            String themePackageName = intent.getStringExtra("themePackageName");
            if(themePackageName == null || !themePackageName.startsWith("com.fotoable.keyboard"))
                return;


            // 根据状态来进行 下一步操作
            int currentState = InputMethodState.getInputMethodState();

            Context themeContext = ThemeFileHelper.createPackageContext(themePackageName);

            switch (currentState){
                // 需先完成设置向导
                case InputMethodState.STATE_NOT_ENABLED:

                case InputMethodState.STATE_ENABLED:{
                    Intent setupIntent = new Intent(context, SetupWizardActivity.class);
                    setupIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(setupIntent);

                    // 根据 从主题切换  切换键盘
                    if(themeContext != null){

                        // Stays "0" when reading the theme id metadata throws; whatever value
                        // results is saved as the keyboard layout.
                        String currentThemeId = "0";
                        try {
                            currentThemeId = ThemeFileHelper.getThemeMetaData(themeContext,"foto_theme_id") ;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        // Unlike type 1, this path stores an id in preferences, then releases the
                        // package resources and blanks the custom background path.
                        AppPreferences.setKeyboardLayout(currentThemeId);

                        // 再次重新生成 view
                        ContentViewManager.getInstance().clear();
                        // 同时 刷新 键盘
                        KeyboardHelper.refreshKeyboard();


                        // 移除主题包资源
                        ApkResourceManager.getInstance().releaseResourceUtil();

                        //去除自己定义背景图
                        AppPreferences.setDiyBackgroundPath("");

                        //更新主题事件
                        Intent textIntent = new Intent("com.vellaria.simplekeyboard.update.theme.action");
                        context.sendBroadcast(textIntent);

                    }

                    break;
                }
                case InputMethodState.STATE_ENABLED_AND_DEFAULT:{

                    // 提示并打开主界面
                    Toast.makeText(context,themeName+" Enable",Toast.LENGTH_SHORT).show();
                    Intent startIntent = new Intent(context, MainActivity.class);
                    startIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startIntent);


                    // The stored layout id is read first, so an unchanged id can be detected
                    // below.
                    String currentUseThemeId = AppPreferences.getKeyboardLayout();


                    if(themeContext != null) {

                        // Example: stored layout "3" and metadata "3" return before any rebuild,
                        // after the toast and main screen were already shown. Metadata "5" sets
                        // the layout to "5" and resets the views, the resources and the
                        // background.
                        String currentThemeId = "0";
                        try {
                            currentThemeId = ThemeFileHelper.getThemeMetaData(themeContext,"foto_theme_id") ;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        // 如果相同就不用切换了
                        if(currentThemeId.equals(currentUseThemeId)) return;

                        AppPreferences.setKeyboardLayout(currentThemeId);

                        // 再次重新生成 view
                        ContentViewManager.getInstance().clear();
                        // 同时 刷新 键盘
                        KeyboardHelper.refreshKeyboard();

                        // Dropping the APK resources makes the keyboard stop drawing from the
                        // theme package's context.
                        ApkResourceManager.getInstance().releaseResourceUtil();

                        //去除自己定义背景图
                        AppPreferences.setDiyBackgroundPath("");

                        //更新主题事件
                        Intent textIntent = new Intent("com.vellaria.simplekeyboard.update.theme.action");
                        // Here the update broadcast goes out last, after the resources are
                        // released, while type 1 sends it before the resource swap.
                        context.sendBroadcast(textIntent);

                    }
                    break;
                }
                default:{
                    DebugLog.log(logTag, "error current keyboard state not normal");
                    break;
                }
            }
        }
    }
}
