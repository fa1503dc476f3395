// Stand-in for the game's native engine: the engine registers GameActivity.androidInputKeyEvent.
// This shadow keeps each text it gets, in order, where tests read it.
package engine;

import com.gameone.turborushracing.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowNativeActivity
{
	public static final List<String> inputs = new ArrayList<String>();

	@Implementation
	protected static void androidInputKeyEvent(String text)
	{
		inputs.add(text);
	}
}
