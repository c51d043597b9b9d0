/*
 * Shows an exit screen listing up to six promoted apps read from a JSON cache file at
 * AdCacheManager.adsJsonPath. onCreate reads the cache through readCache and lets parseApps fill
 * the apps list. bindAppView then puts each app's name and icon into one of six fixed slots, and a
 * tap on an icon opens the app's link through an ACTION_VIEW intent. writeCache serializes a list
 * back into the same {"data":[...]} shape on a background thread and sets AdCacheManager.loading.
 * If no cached app has an existing local file, the screen closes at once with RESULT_OK, the same
 * result the exit button returns.
 */
package com.ralrodor.face.projector.exitpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralrodor.face.projector.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity {
    /**
     * Pairs the icon and title views of one slot so bindAppView can fill them together.
     */
    private class ViewHolder{
        ImageView icon;
        TextView title;
    }

    // 向别处获取广告数据列表
    public static String adsUrl = "https://ads.example/appads/ads.json";
    /**
     * When true, icons whose chosen URL contains "http" keep the progress drawable instead of
     * being loaded.
     */
    public static boolean showLoading = false;
    /**
     * Filled only by parseApps, in the order of the cached array; slot i in onCreate shows
     * apps.get(i).
     */
    ArrayList<AppInfo> apps = new ArrayList<>();

    /**
     * Shared by every icon in bindAppView, so onCreate must load it before any slot is bound.
     */
    private Animation animation;
    /**
     * Appends to apps at most the first six entries of the "data" array, skipping indexes 6 and
     * up. Each entry needs app_link, app_name, local_url, app_icon and version, since getString
     * and getInt throw JSONException on a missing key, and substring throws on an app_link shorter
     * than 20 characters; the catch then ends parsing and keeps the apps already added.
     */
    private void parseApps(String jsonData){
        try {
            JSONObject object = new JSONObject(jsonData);
            if(object != JSONObject.NULL){
                JSONArray array = object.getJSONArray("data");
                if(array!= null && array.length()>0){
                    for (int i = 0; i<array.length(); i++){
                        JSONObject appInfoObject = array.getJSONObject(i);
                        if(appInfoObject == JSONObject.NULL || i>=6){
                            continue;
                        }else{
                            AppInfo info = new AppInfo();
                            info.appLink = appInfoObject.getString("app_link");
                            info.appName = appInfoObject.getString("app_name");
                            info.localUrl = appInfoObject.getString("local_url");
                            info.iconUrl = appInfoObject.getString("app_icon");
                            // Keeps the link from character 20 on; for example, a 25-character
                            // link gives its last 5 characters.
                            info.linkSuffix = info.appLink.substring(20);
                            info.versionCode = appInfoObject.getInt("version");
                            apps.add(info);
                        }
                    }
                }
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_exit_net);


        animation = AnimationUtils.loadAnimation(this,R.anim.exit_anim);
        // Overrides whatever duration the animation resource declares.
        animation.setDuration(1700L);

        String data = readCache();
        // readCache returns an empty string when the file is absent, so parsing is skipped, apps
        // stays empty and the finish branch below is taken.
        if(data.length() > 0){
            parseApps(data);
        }
        Button rateBtn = findViewById(R.id.rateus);
        Button exitBtn = findViewById(R.id.exit);
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only this button reports RESULT_OK; the other button finishes with the default cancelled
        // result.
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // 初始化组件  最多处理6个应用
        int imagesId[] = new int[]{R.id.app_image_1,R.id.app_image_2,R.id.app_image_3,R.id.app_image_4,R.id.app_image_5,R.id.app_image_6};
        int titleId[] = new int[]{R.id.app_title_1,R.id.app_title_2,R.id.app_title_3,R.id.app_title_4,R.id.app_title_5,R.id.app_title_6};

        //检查是否显示
        boolean iconSaved = false;
        // The screen stays open when at least one app's local file exists.
        for(AppInfo appInfo :apps){
            File appFile = new File(appInfo.localUrl);
            if(appFile.exists()){
                iconSaved = true;
            }
        }
        if(iconSaved){
            // Always walks all six slots; with fewer than six parsed apps, apps.get(i) throws
            // IndexOutOfBoundsException, which the catch absorbs, leaving those slots as laid out.
            // Slots whose app has no local file are left unbound too.
            for (int i = 0;i< 6;i++){
                try {
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.icon = findViewById(imagesId[i]);
                    viewHolder.title = findViewById(titleId[i]);

                    AppInfo appinfo = apps.get(i);
                    File appFile = new File(appinfo.localUrl);
                    if(appFile.exists()){
                        bindAppView(viewHolder,appinfo);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            setResult(RESULT_OK);
            finish();
        }

    }

    // 获取保存的ads数据
    public static String readCache(){
        StringBuilder stringBuilder = new StringBuilder();
        File file = new File(AdCacheManager.adsJsonPath);
        if(file.exists()){
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line = "";
                // Lines are joined without their line breaks, which the JSON parser accepts.
                while (( line = reader.readLine()) != null){
                    stringBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if(stringBuilder.length()>0){
                    stringBuilder.delete(0,stringBuilder.length());
                }
            }finally {
                if(reader!=null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return stringBuilder.toString();
    }

    // writeCache ads
    public static void writeCache(final ArrayList<AppInfo> apps){

        // Serialization and file writing run on a new thread, so this returns before the file
        // exists; AdCacheManager.loading is set only after the bytes are written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                JSONArray array = new JSONArray();

                String json = null;
                try {
                    for (int i = 0; i < apps.size(); i++){
                        AppInfo info = apps.get(i);
                        JSONObject tmp = new JSONObject();
                        tmp.put("app_name",info.appName);
                        // A null localUrl is stored as an empty string so local_url is present for
                        // parseApps. linkSuffix is not written because parseApps derives it from
                        // app_link.
                        tmp.put("local_url",info.localUrl==null?"":info.localUrl);
                        tmp.put("app_link",info.appLink);
                        tmp.put("app_icon",info.iconUrl);
                        tmp.put("version",info.versionCode);
                        array.put(i,tmp);
                    }
                    object.put("data",array);
                    json = object.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A JSONException while building leaves json null, and the existing cache file is
                // then left untouched.
                if(json == null){
                    return;
                }

                FileOutputStream fos = null;
                try {
                    File file = new File(AdCacheManager.adsJsonPath);
                    // Creates the parent directories, then replaces any old file with a fresh one.
                    file.getParentFile().mkdirs();
                    if(file.exists()){
                        file.delete();
                    }
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    fos.write(json.getBytes());
                    AdCacheManager.loading = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    if(fos!=null){
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }).start();

    }

    /**
     * Shows the loading placeholder first, then picks the icon source: localUrl when it is
     * non-empty, otherwise iconUrl.
     */
    private void bindAppView(ViewHolder viewHolder, final AppInfo appinfo){
        viewHolder.title.setText(appinfo.appName);
        viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_loading));

        // For example, a null localUrl and an iconUrl starting with "http" give url = iconUrl;
        // with showLoading true the progress drawable stays, otherwise setImageURI is tried with
        // that URI.
        String url = (appinfo.localUrl == null || appinfo.localUrl.length()==0)? appinfo.iconUrl : appinfo.localUrl;
        if(url.contains("http") && showLoading){
            viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_progress));
        }else{
            Uri uri = Uri.parse(url);
            viewHolder.icon.setImageURI(uri);
        }

        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null link makes the tap do nothing.
                if(appinfo.appLink!=null){
                    Uri downloadUri = Uri.parse(appinfo.appLink);
                    Intent openIntent = new Intent(Intent.ACTION_VIEW);
                    openIntent.setData(downloadUri);
                    startActivity(openIntent);
                }
            }
        });

        //开始动画
        viewHolder.icon.startAnimation(animation);
    }


}
