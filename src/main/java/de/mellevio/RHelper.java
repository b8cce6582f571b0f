package de.mellevio;

import android.content.Context;

public class RHelper {
	public static Class<?> getRDrawable(Context context){
		return getRDrawable(context.getPackageName());
	}
	
	public static Class<?> getRDrawable(String packagename){
		return getRSub(packagename, "drawable");
	}
	
	public static Class<?> getRLayout(Context context){
		return getRLayout(context.getPackageName());
	}
	
	public static Class<?> getRLayout(String packagename){
		return getRSub(packagename, "layout");
	}
	
	
	/**
	 * Finds the nested class of packagename.R whose simple name equals subname, e.g. ("de.selvarix",
	 * "layout") gives de.selvarix.R.layout. Returns null if either class is absent.
	 */
	public static Class<?> getRSub(String packagename, String subname){
		Class<?> rC = null;
		Class<?> resSub = null;
		try{
			rC = Class.forName(packagename+".R");
			Class<?>[] classes = rC.getDeclaredClasses();
			for(Class<?> clazz: classes){
				if(subname.equals(clazz.getSimpleName())){
					resSub = clazz;
					break;
				}
			}
		}catch(Exception ex){
			// no R class for this package: fall through and return null
		}
		
		return resSub;
	}
}
