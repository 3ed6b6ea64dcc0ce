/*
 * Places a round marker on a map-shaped view from the public latitude and longitude: x grows
 * linearly with longitude around an anchor point, and y is the Mercator projection of latitude
 * scaled to the same pixels per radian as x. Styled attributes read once at construction set the
 * anchor, the extra longitude span and the two fill colours. Nothing is drawn while either
 * coordinate still equals Double.MIN_VALUE, its initial value.
 */
package com.beltarex.gpsmonitoring.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.beltarex.gpsmonitoring.R
import kotlin.math.E
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.tan

class LocationMarkerView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private lateinit var markerInnerPaint: Paint
    private lateinit var markerOuterPaint: Paint

    /**
     * Fractions of the view's width and height that locate latitude 0, longitude 0 on screen; 0.5
     * puts it at the centre.
     */
    private var anchorX = 0.5f
    private var anchorY = 0.5f

    var latitude = Double.MIN_VALUE
    var longitude = Double.MIN_VALUE

    /**
     * Extra degrees of longitude on each side beyond 360, so the full width covers 360 + 2 *
     * longitudeOffset degrees.
     */
    private var longitudeOffset = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.LocationMarkerView, 0, 0).run {
            getInteger(R.styleable.LocationMarkerView_mapBottomLatitude, 90)
            getInteger(R.styleable.LocationMarkerView_mapTopLatitude, -90)

            longitudeOffset = getInteger(R.styleable.LocationMarkerView_mapLongitudeOffset, 0)

            anchorX = getFloat(R.styleable.LocationMarkerView_anchorX, 0.5f)
            anchorY = getFloat(R.styleable.LocationMarkerView_anchorY, 0.5f)

            val markerInnerColor = getColor(R.styleable.LocationMarkerView_markerInnerColor, Color.WHITE)
            val markerOuterColor = getColor(R.styleable.LocationMarkerView_markerOuterColor, Color.WHITE)

            recycle()

            markerInnerPaint = Paint().apply {
                color = markerInnerColor
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            markerOuterPaint = Paint().apply {
                color = markerOuterColor
                style = Paint.Style.FILL
                isAntiAlias = true
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
            return
        }

        val originX = width * anchorX
        val originY = height * anchorY
        val markerSize = width / 100f

        // Same pixels per radian as x. x spans 360 + 2 * longitudeOffset degrees, which is
        // (longitudeOffset / 90 + 2) * PI radians. With offset 0 and width 628 this is about 100 px
        // per radian.
        val pixelsPerRadian = width / ((longitudeOffset / 90.0 + 2) * PI)

        // With offset 0, width 628 and originX 314, longitude 90 gives 90 * 628 / 360 + 314 = 471.
        val x = longitude.toFloat() * width / (longitudeOffset * 2 + 360) + originX
        // Mercator projection of the latitude
        val mercatorY = ln(tan(Math.toRadians(latitude) / 2 + PI / 4)) / ln(E)
        val y = originY - (mercatorY * pixelsPerRadian).toFloat()

        // The outer disc goes first so the inner one covers its middle, leaving a ring 0.4 *
        // markerSize wide in the outer colour.
        canvas.drawCircle(x, y, 1.4f * markerSize, markerOuterPaint)
        canvas.drawCircle(x, y, markerSize, markerInnerPaint)
    }
}
