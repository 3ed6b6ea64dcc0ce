/*
 * Draws one satellite symbol, chosen by the integer constellation read from the satelliteType
 * attribute, centred in the view with the main shape sized from half its width. Values 0 to 7
 * match the shapes SkyPlotView draws: 0 star, 1 four-pointed star, 2 diamond, 3 disc, 4 arrow, 5
 * burst, 6 square, 7 triangle. Each shape drawn here first paints a soft shadow disc through a
 * radial-gradient shader put on the shared shadow paint, then fills the shape with satellitePaint;
 * the star, arrow and burst are handed to SatelliteIcons with both paints. Any other value throws
 * while drawing.
 */
package com.beltarex.gpsmonitoring.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.beltarex.gpsmonitoring.R
import app.gnss.SatelliteIcons

class SatelliteView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Has no colour of its own; each shape drawn in this class installs a fresh RadialGradient as
     * its shader just before painting the halo, so the shader matches the current centre.
     */
    private val satelliteShadowPaint: Paint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val satellitePaint: Paint = Paint().apply {
        color = 0xffe0e0e0.toInt()
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    var constellation = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.SatelliteView, 0, 0).run {
            // Without the attribute the constellation stays 0 and the star is drawn.
            if (hasValue(R.styleable.SatelliteView_satelliteType)) {
                constellation = getInt(R.styleable.SatelliteView_satelliteType, 0)
            }
            recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val halfWidth = width / 2f
        val halfHeight = width / 2f

        val x = halfWidth
        val y = halfHeight
        // For width 48 this gives centre (24, 24) and size 24.
        val size = width / 2f

        when (constellation) {
            0 -> SatelliteIcons.drawStar(canvas, x, y, size, satellitePaint, satelliteShadowPaint)
            1 -> {
                val notchedSize = size / 2f
                // Halo radius is 0.75 * size, 18 px for size 24; the diamond, disc and square use
                // 0.85 * size instead.
                val haloRadius = size * 1.5f / 2.0f
                // The gradient fades from black at alpha 0x40 in the middle to fully transparent
                // at the halo radius; the circle stops at that radius, so the MIRROR mode never
                // repeats inside it.
                satelliteShadowPaint.shader = RadialGradient(x, y, haloRadius, 0x40000000, 0, Shader.TileMode.MIRROR)
                canvas.drawCircle(x, y, haloRadius, satelliteShadowPaint)

                val path = Path()
                // Tips lie notchedSize from the centre on the axes and the inner corners 0.3 of
                // that on the diagonals, giving a four-pointed star: for size 24, 12 px tips and
                // 3.6 px corner offsets.
                path.moveTo(x, y - notchedSize)
                path.lineTo(x + notchedSize * 0.3f, y - notchedSize * 0.3f)
                path.lineTo(x + notchedSize, y)
                path.lineTo(x + notchedSize * 0.3f, y + notchedSize * 0.3f)
                path.lineTo(x, y + notchedSize)
                path.lineTo(x - notchedSize * 0.3f, y + notchedSize * 0.3f)
                path.lineTo(x - notchedSize, y)
                path.lineTo(x - notchedSize * 0.3f, y - notchedSize * 0.3f)
                path.close()
                canvas.drawPath(path, satellitePaint)
            }
            2 -> {
                val notchedSize = size / 2f
                val haloRadius = size * 1.7f / 2.0f
                satelliteShadowPaint.shader = RadialGradient(x, y, haloRadius, 0x40000000, 0, Shader.TileMode.MIRROR)
                canvas.drawCircle(x, y, haloRadius, satelliteShadowPaint)

                val path = Path()
                path.moveTo(x, y - notchedSize)
                path.lineTo(x + notchedSize, y)
                path.lineTo(x, y + notchedSize)
                path.lineTo(x - notchedSize, y)
                path.close()
                canvas.drawPath(path, satellitePaint)
            }
            3 -> {
                val haloRadius = size * 1.7f / 2.0f
                satelliteShadowPaint.shader = RadialGradient(x, y, haloRadius, 0x40000000, 0, Shader.TileMode.MIRROR)
                canvas.drawCircle(x, y, haloRadius, satelliteShadowPaint)
                canvas.drawCircle(x, y, size / 2, satellitePaint)
            }
            4 -> SatelliteIcons.drawArrow(canvas, x, y, size, satellitePaint, satelliteShadowPaint)
            5 -> SatelliteIcons.drawBurst(canvas, x, y, size, satellitePaint, satelliteShadowPaint)
            6 -> {
                // Half-side is size / 3, so size 24 gives a 16 px square.
                val notchedSize = size / 3f
                val haloRadius = size * 1.7f / 2.0f
                satelliteShadowPaint.shader = RadialGradient(x, y, haloRadius, 0x40000000, 0, Shader.TileMode.MIRROR)
                canvas.drawCircle(x, y, haloRadius, satelliteShadowPaint)
                canvas.drawRect(x - notchedSize, y - notchedSize, x + notchedSize, y + notchedSize, satellitePaint)
            }
            7 -> {
                val notchedSize = size / 2f
                val haloRadius = size * 1.5f / 2.0f
                satelliteShadowPaint.shader = RadialGradient(x, y, haloRadius, 0x40000000, 0, Shader.TileMode.MIRROR)
                canvas.drawCircle(x, y, haloRadius, satelliteShadowPaint)

                val path = Path()
                // Apex notchedSize above the centre, base 0.7 * notchedSize below it, so the
                // triangle sits slightly high.
                path.moveTo(x, y - notchedSize)
                path.lineTo(x + notchedSize, y + notchedSize * 0.7f)
                path.lineTo(x - notchedSize, y + notchedSize * 0.7f)
                path.close()
                canvas.drawPath(path, satellitePaint)
            }
            else -> {
                throw RuntimeException("Unknown constellation: $constellation")
            }
        }
    }
}
