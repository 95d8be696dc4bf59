/*
 * Keeps a static registry of activities keyed by slot index, with a list of the keys added, so
 * that Clear can finish every registered activity at once.
 */
package com.velnotro.hd941.object;

import android.app.Activity;
import android.util.SparseArray;

import com.velnotro.hd941.MainActivity;

import java.util.ArrayList;

public class UseActivity {
	
	private static final int index_MainActivity = 0;
	private static SparseArray<Activity> activitys = new SparseArray<Activity>();
	/**
	 * Can hold a key more than once if SetMainActivity is repeated. Clear checks isFinishing, so a
	 * repeated key is not finished twice.
	 */
	private static ArrayList<Integer> activityInts = new ArrayList<Integer>();
	
	public static SparseArray<Activity> GetActivitys(){
		return activitys;
	}
	
	public static void Clear(){
		for(int i=0 ; i<activityInts.size() ; i++){
			Activity a = activitys.get(activityInts.get(i));
			if(a != null){
				if(!a.isFinishing()){
					a.finish();
				}
			}
		}
		activityInts.clear();
		activitys.clear();
	}
	
	public static void SetMainActivity(Activity mainActivity){
		activitys.put(index_MainActivity, mainActivity);
		activityInts.add(index_MainActivity);
	}
	
	/**
	 * Returns null when no main activity is registered; the cast fails if slot 0 holds another
	 * Activity type.
	 */
	public static MainActivity GetMainActivity(){
		if(activitys != null){
			return (MainActivity) activitys.get(index_MainActivity);
		}else{
			return null;
		}
	}
	
	public static void RemoveMainActivity(){
		activitys.remove(index_MainActivity);
		if(activityInts.contains(index_MainActivity)){
			// Removes by position, so only the first occurrence of the key is taken out.
			activityInts.remove(activityInts.indexOf(index_MainActivity));
		}
	}
}
