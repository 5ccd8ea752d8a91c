/*
 * Keeps a static registry of open activities so that the app can close all of them together, and
 * adds helpers for intent lookup, centred toasts and a jump back to the main screen. AddActivity
 * records the screen it is given as the current one and drops registered activities that are
 * finishing. Finish builds its confirm dialog on that current screen, so AddActivity or ErrorBack
 * must have run first. On confirm it finishes every registered activity and then ends the process.
 */
package blt.kxy.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.widget.Toast;

import blt.kxy.Views.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTools {
	/**
	 * Set by AddActivity and ErrorBack; Finish attaches its dialog to this activity, so it should
	 * be the one in the foreground.
	 */
	static Activity av_current;
	static List<Activity> avlist=new ArrayList<Activity>();
	
	public static void AddActivity(Activity av){
		av_current=av;
		//activities that have finished leave the list
		for(int i=avlist.size()-1;i>=0;i--)	if(avlist.get(i).isFinishing())	avlist.remove(i);
		// Screens call this on each resume, so the check keeps one entry per activity however
		// often it comes back.
		if(!avlist.contains(av))
			avlist.add(av);
	}
	public static boolean isIntentAvailable(Context context, String action) {
		 final PackageManager packageManager = context.getPackageManager();
		 final Intent intent = new Intent(action);
		 // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
		 // implicit startActivity can reach; an action with no handler gives an empty list and so
		 // false.
		 List<ResolveInfo> resolveInfo =packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		 if (resolveInfo.size() > 0) { 
			 return true; 
		 }
		 return false;
	}
	public static void ErrorBack(Activity av){
		av_current=av;
		Intent nextintent=new Intent(av, MainActivity.class);
		av.startActivity(nextintent);
	}
	public static void Finish(){
		new AlertDialog.Builder(av_current)
		.setMessage("确定退出软件么？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(avlist!=null){
					for(Activity av:avlist)	if(av!=null)	av.finish();
				}
				// The activities are finished first, and the exit then ends the whole process,
				// including any worker threads still running.
				System.exit(0);
			}
        	
        })
        .setNegativeButton("取消",new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 dialog.dismiss();
             }
        }).show();
	}
	
	public static void Showtips(Context cont,String txt){
		Toast tips=Toast.makeText(cont, txt, Toast.LENGTH_LONG);
		tips.setGravity(Gravity.CENTER, 0, 0);
		tips.show();
	}
	/**
	 * The duration is handed to Toast.makeText unchanged; the overload above always uses
	 * LENGTH_LONG.
	 */
	public static void Showtips(Context cont,String txt,int duration){
		Toast tips=Toast.makeText(cont, txt, duration);
		tips.setGravity(Gravity.CENTER, 0, 0);
		tips.show();
	}
	

}
