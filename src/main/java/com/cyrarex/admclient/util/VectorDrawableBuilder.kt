/*
 * Loads a drawable resource and tints a private copy with a color resource.
 */
package com.cyrarex.admclient.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat

class VectorDrawableBuilder(val context: Context, @DrawableRes val vectorDrawableResource: Int, var tintColor: Int) {

    fun getDrawable(): Drawable {
        val unwrappedDrawable = ContextCompat.getDrawable(context, vectorDrawableResource)
        // mutate on a fresh drawable keeps the tint off other drawables that share this resource's
        // state; tintColor is resolved as a color resource id.
        val drawable = unwrappedDrawable!!.constantState!!.newDrawable().mutate()
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, tintColor))

        return drawable
    }
}
