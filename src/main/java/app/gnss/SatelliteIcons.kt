/*
 * Draws the satellite markers on a canvas, each as a filled polygon over a soft shadow circle.
 * Every shape is built from offsets scaled from one size value around a center point, so markers
 * scale with the given diameter. Each draw sets a new shader on the shadow paint it is given, so
 * that paint is changed by every call.
 */
package app.gnss

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader

object SatelliteIcons {

    /**
     * Draws a four-armed cross whose arms point diagonally, over a shadow as wide as the diameter
     * value.
     */
    fun drawStar(
        canvas: Canvas,
        centerX: Float,
        centerY: Float,
        diameter: Float,
        satellitePaint: Paint,
        satelliteShadowPaint: Paint
    ) {
        val side = diameter / 5f
        // inner is twice side; with diameter 20, side is 4 and the arm tips reach 8 from the
        // center on both axes.
        val inner = diameter / 2.5f
        drawGradientCircle(canvas, centerX, centerY, diameter, satelliteShadowPaint)
        // Twelve vertices trace the outline clockwise from the upper left arm, alternating arm
        // tips and the notches between them.
        Path().apply {
            moveTo(centerX - side, centerY - inner)
            lineTo(centerX, centerY - side)
            lineTo(centerX + side, centerY - inner)
            lineTo(centerX + inner, centerY - side)
            lineTo(centerX + side, centerY)
            lineTo(centerX + inner, centerY + side)
            lineTo(centerX + side, centerY + inner)
            lineTo(centerX, centerY + side)
            lineTo(centerX - side, centerY + inner)
            lineTo(centerX - inner, centerY + side)
            lineTo(centerX - side, centerY)
            lineTo(centerX - inner, centerY - side)
            close()
        }.also { path -> canvas.drawPath(path, satellitePaint) }
    }

    /**
     * The diameter argument is used as the circle radius and as the gradient radius.
     */
    fun drawGradientCircle(
        canvas: Canvas,
        centerX: Float,
        centerY: Float,
        diameter: Float,
        paint: Paint
    ) {
        // The gradient fades from a quarter-opaque black at the center to fully transparent at the
        // radius.
        paint.shader = RadialGradient(
            centerX,
            centerY,
            diameter,
            0x40000000,
            0x00000000,
            Shader.TileMode.MIRROR
        )
        canvas.drawCircle(centerX, centerY, diameter, paint)
    }

    /**
     * Draws a downward-pointing arrowhead over a shadow whose radius is three quarters of the
     * diameter value.
     */
    fun drawArrow(
        canvas: Canvas,
        centerX: Float,
        centerY: Float,
        diameter: Float,
        satellitePaint: Paint,
        satelliteShadowPaint: Paint
    ) {
        // With diameter 20, side is 10: the wings sit at 10 either side and 5.7 up, the top notch
        // 4 up and the tip 11.54 down.
        val side = diameter / 2f
        drawGradientCircle(canvas, centerX, centerY, diameter * 0.75f, satelliteShadowPaint)
        Path().apply {
            moveTo(centerX, centerY - side * 0.4f)
            lineTo(centerX + side, centerY - side * 0.57f)
            lineTo(centerX + side * 0.346f, centerY + side * 0.2f)
            lineTo(centerX, centerY + side * 1.154f)
            lineTo(centerX - side * 0.346f, centerY + side * 0.2f)
            lineTo(centerX - side, centerY - side * 0.57f)
            close()
        }.also { path -> canvas.drawPath(path, satellitePaint) }
    }

    /**
     * Draws a five-pointed star with one point straight up, over the same shadow as drawArrow.
     */
    fun drawBurst(
        canvas: Canvas,
        centerX: Float,
        centerY: Float,
        diameter: Float,
        satellitePaint: Paint,
        satelliteShadowPaint: Paint
    ) {
        // Outer vertices lie about side from the center and inner vertices about 0.45 side,
        // alternating around the outline.
        val side = diameter / 2f
        drawGradientCircle(canvas, centerX, centerY, diameter * 0.75f, satelliteShadowPaint)
        Path().apply {
            moveTo(centerX, centerY - side)
            lineTo(centerX + side * 0.262f, centerY - side * 0.362f)
            lineTo(centerX + side * 0.945f, centerY - side * 0.308f)
            lineTo(centerX + side * 0.425f, centerY + side * 0.138f)
            lineTo(centerX + side * 0.585f, centerY + side * 0.804f)
            lineTo(centerX, centerY + side * 0.448f)
            lineTo(centerX - side * 0.585f, centerY + side * 0.804f)
            lineTo(centerX - side * 0.425f, centerY + side * 0.138f)
            lineTo(centerX - side * 0.945f, centerY - side * 0.308f)
            lineTo(centerX - side * 0.262f, centerY - side * 0.362f)
            close()
        }.also { path -> canvas.drawPath(path, satellitePaint) }
    }
}
