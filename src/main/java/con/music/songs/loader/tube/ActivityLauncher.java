/*
 * Starts screens through ActivityTracker: launchActivity schedules a given intent, and
 * launchByName resolves a class in the caller's package. If that class is an Activity,
 * launchByName schedules it with FLAG_ACTIVITY_CLEAR_TOP; for any other class, it creates an
 * instance and calls each of its declared runIntent methods with the caller. Both paths reset the
 * tracker before scheduling the IntentStarter.
 */
package con.music.songs.loader.tube;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{	
	public static void launchActivity(Activity activity, Intent intent)
	{
		ActivityTracker.reset();
		
		ActivityTracker.schedule(activity, new IntentStarter(activity, intent));
	}
	
	public static void launchByName(Activity caller, String division, String reconName)
	{
		// The class name is the package name, a dot, then division, so package a.b with division
		// Player gives a.b.Player.
		String className = caller.getPackageName() + "." + division;
		
		try
		{
			final Class<Activity> base  = Activity.class;
			final Class<?> activityClass = Class.forName(className);
			
			if (base.isAssignableFrom(activityClass))
			{
				final Intent intent = new Intent(caller, activityClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				ActivityTracker.reset();
				ActivityTracker.schedule(caller, new IntentStarter(caller, intent));
				
			} else 
			{
				// This path needs a no-argument constructor the caller can reach; otherwise the
				// exceptions are caught below and the call ends without effect, and exceptions
				// thrown inside runIntent are swallowed the same way.
				final Object instance = activityClass.newInstance();
				final Method[] methods = activityClass.getDeclaredMethods();
				
				for (Method method : methods)
				{
					if ( method.getName().equals("runIntent") ) 
					{
						try
						{
							method.invoke(instance, caller);			
						} catch (InvocationTargetException ex) { /* ignored */ }
					}
				}
			}
		} catch (ClassNotFoundException ex) 
		{
			String error = "Unknown class '" + className + "' for '" + reconName + "' activity.";
		} catch (InstantiationException | IllegalAccessException ex) 
		{
			/* we can just ignore these */
		}
	}
}
