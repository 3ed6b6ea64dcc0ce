package com.beltarex.gpsmonitoring.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A horizontal bar filled in proportion to a satellite's carrier-to-noise density, from 0 to
 * MAX_VALUE dB-Hz; the fill turns from red to green as the signal grows.
 */
class StrengthBar(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val backgroundPaint = Paint().apply { color = 0xff455a64.toInt() }
    private val fillPaint = Paint()

    private var value = 0f

    fun getValue(): Float = value

    fun setValue(value: Float) {
        this.value = value.coerceIn(0f, MAX_VALUE)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val fraction = value / MAX_VALUE
        fillPaint.color = when {
            fraction < 0.33f -> Color.rgb(0xe5, 0x39, 0x35)
            fraction < 0.66f -> Color.rgb(0xfd, 0xd8, 0x35)
            else -> Color.rgb(0x66, 0xbb, 0x6a)
        }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)
        canvas.drawRect(0f, 0f, width * fraction, height.toFloat(), fillPaint)
    }

    companion object {
        const val MAX_VALUE = 50f
    }
}
