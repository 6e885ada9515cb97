/*
 * Runnable that starts a stored animation on a view, holding the view weakly so a pending run does
 * not keep it alive. It does nothing if the view has been collected or its visibility is GONE.
 */
package con.music.songs.loader.tube;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable
{
	private final WeakReference viewRef;
	
	private final Animation animation;
	
	public AnimationStarter(View view, Animation aniSet)
	{
		viewRef = new WeakReference(view); 
		animation = aniSet;
	}
	
	@Override
	public final void run()
	{
		final View view = (View) viewRef.get();
		final Animation ani = animation;
		
		if (view != null && ani != null)
		{
			if (view.getVisibility() != View.GONE)
				view.startAnimation(ani);
		}
	}
}
