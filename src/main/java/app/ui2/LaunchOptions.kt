package app.ui2

import android.content.Context
import androidx.core.app.ActivityOptionsCompat
import com.lorvinor.lernkartenapp.R

/**
 * Launch options with the app's enter and leave animations, for starting the next screen.
 */
object LaunchOptions {
    @JvmStatic
    fun forActivity(context: Context): ActivityOptionsCompat =
        ActivityOptionsCompat.makeCustomAnimation(context, R.anim.animation_enter, R.anim.animation_leave)
}
