/*
 * Draws a compass-style sky plot: a thick outer ring with degree labels every 15°, elevation
 * circles for 60° and 30°, a north/south needle, and one symbol plus number label per entry in
 * satellites, placed by its azimuth and elevation. The azimuth field, in radians, turns the whole
 * dial by -azimuth, while each satellite symbol and label is turned back around its own centre so
 * it stays upright. setAzimuth moves that field only part of the way toward each requested value,
 * so repeated calls ease the dial toward a heading. onMeasure keeps the view square, and
 * satellites is read on every draw.
 */
package com.beltarex.gpsmonitoring.ui.views

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import android.location.GnssStatus
import android.util.AttributeSet
import android.view.View
import com.beltarex.gpsmonitoring.R
import app.model.Satellite
import app.gnss.SatelliteIcons
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class SkyPlotView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private lateinit var linesElevationPaint: Paint
    private lateinit var scalePaint: Paint
    private lateinit var textScalePaint: Paint
    private lateinit var textElevationPaint: Paint
    private lateinit var arrowNorthPaint: Paint
    private lateinit var arrowSouthPaint: Paint
    private lateinit var satelliteDefaultPaint: Paint
    private lateinit var satelliteUsedInFixPaint: Paint
    private lateinit var textSatelliteLabelPaint: Paint
    private lateinit var satelliteShadowPaint: Paint

    /**
     * Pixel sizes from dimension attributes, 0 when unset; degreeTextSize also sets how wide the
     * outer ring is.
     */
    private var degreeTextSize = 0
    private var elevationTextSize = 0
    private var satelliteSize = 0
    private var satelliteLabelTextSize = 0

    /**
     * Dial rotation in radians, kept within [-PI, PI] by setAzimuth and turned into degrees only
     * for Canvas.rotate.
     */
    private var azimuth = 0.0f

    var satellites: List<Satellite> = emptyList()

    init {
        context.obtainStyledAttributes(attrs, R.styleable.SkyPlotView, 0, 0).run {
            val linesElevationColor = getColor(R.styleable.SkyPlotView_linesElevationColor, Color.WHITE)
            val scaleColor = getColor(R.styleable.SkyPlotView_scaleColor, Color.WHITE)
            val scaleTextColor = getColor(R.styleable.SkyPlotView_scaleTextColor, Color.WHITE)
            degreeTextSize = getDimensionPixelSize(R.styleable.SkyPlotView_scaleTextSize, 0)
            val numberTextColor = getColor(R.styleable.SkyPlotView_numberTextColor, Color.WHITE)
            elevationTextSize = getDimensionPixelSize(R.styleable.SkyPlotView_numberTextSize, 0)
            satelliteSize = getDimensionPixelSize(R.styleable.SkyPlotView_satelliteSize, 0)
            val satelliteDefaultColor = getColor(R.styleable.SkyPlotView_satelliteDefaultColor, Color.WHITE)
            val satelliteUsedInFixColor = getColor(R.styleable.SkyPlotView_satelliteUsedInFixColor, Color.WHITE)
            val satelliteLabelTextColor = getColor(R.styleable.SkyPlotView_satelliteLabelTextColor, Color.WHITE)
            satelliteLabelTextSize = getDimensionPixelSize(R.styleable.SkyPlotView_satelliteLabelTextSize, 0)
            recycle()

            linesElevationPaint = Paint().apply {
                color = linesElevationColor
                style = Paint.Style.STROKE
                strokeWidth = 3.0f
                isAntiAlias = true
            }

            scalePaint = Paint().apply {
                color = scaleColor
                style = Paint.Style.STROKE
                strokeWidth = 3.0f
                isAntiAlias = true
            }

            textScalePaint = Paint().apply {
                textSize = degreeTextSize.toFloat()
                textAlign = Paint.Align.CENTER
                color = scaleTextColor
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            textElevationPaint = Paint().apply {
                textSize = elevationTextSize.toFloat()
                textAlign = Paint.Align.LEFT
                color = numberTextColor
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            arrowNorthPaint = Paint().apply {
                color = 0xffd32f2f.toInt()
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            arrowSouthPaint = Paint().apply {
                color = Color.WHITE
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            satelliteShadowPaint = Paint().apply {
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            satelliteDefaultPaint = Paint().apply {
                color = satelliteDefaultColor
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            satelliteUsedInFixPaint = Paint().apply {
                color = satelliteUsedInFixColor
                style = Paint.Style.FILL
                isAntiAlias = true
            }

            textSatelliteLabelPaint = Paint().apply {
                textSize = satelliteLabelTextSize.toFloat()
                textAlign = Paint.Align.LEFT
                color = satelliteLabelTextColor
                style = Paint.Style.FILL
                isAntiAlias = true
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size: Int

        // Portrait takes the smaller measured side; landscape uses the height alone, so the square
        // fits the height. Any other orientation value throws. Example: a portrait spec of 1080 x
        // 1500 gives a 1080 square.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                val minWidth = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
                val minHeight = View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
                size = min(minWidth, minHeight)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                size = View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
            }
            else -> throw RuntimeException("Unknown orientation")
        }

        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val halfCanvasSize = width / 2f
        // Radius of the plot area inside the ring: width 1000 with 40 px labels gives 500 - 40 - 8
        // = 452.
        val plotRadius = halfCanvasSize - degreeTextSize - 8

        val azimuthInDegrees = azimuth.toDouble() * 180.0 / PI

        val maxRadius = halfCanvasSize - 1.5f

        // The ring is one stroked circle on the middle radius with the stroke as wide as the gap,
        // so it fills from plotRadius to 1.5 px inside the edge: 452 to 498.5 in the example,
        // stroke 46.5 on radius 475.25. This replaces the 3 px stroke width set in init.
        scalePaint.strokeWidth = maxRadius - plotRadius
        val midRadius = (maxRadius + plotRadius) / 2.0f
        canvas.drawCircle(halfCanvasSize, halfCanvasSize, midRadius, scalePaint)

        // With the elevation factor 1 - elevation / 90, a third of plotRadius is 60° and two
        // thirds is 30°, matching the labels below.
        canvas.drawCircle(halfCanvasSize, halfCanvasSize, plotRadius / 3.0f, linesElevationPaint)
        canvas.drawCircle(halfCanvasSize, halfCanvasSize, 2.0f * plotRadius / 3.0f, linesElevationPaint)

        // Labels start at the centre x because the paint is left aligned, with the baseline one
        // text height below each circle.
        canvas.drawText("60°", halfCanvasSize, halfCanvasSize + plotRadius / 3.0f + elevationTextSize, textElevationPaint)
        canvas.drawText("30°", halfCanvasSize, halfCanvasSize + 2.0f * plotRadius / 3.0f + elevationTextSize, textElevationPaint)

        // From here on the canvas stays turned by -azimuth, so the degree labels, the needle and
        // all satellite positions rotate together.
        canvas.rotate(-azimuthInDegrees.toFloat(), halfCanvasSize, halfCanvasSize)
        // Each label is drawn at the top and the canvas then turns 15° clockwise, so 0° ends at
        // the top of the dial and values grow clockwise; 24 turns add up to 360°, leaving only the
        // -azimuth rotation for the needle.
        for (i in 0..23) {
            // Baseline at 1.1 * degreeTextSize from the top keeps the text inside the ring: 44 px
            // for 40 px text.
            canvas.drawText("${i * 15}°", halfCanvasSize, degreeTextSize * 1.1f, textScalePaint)
            canvas.rotate(15.0f, halfCanvasSize, halfCanvasSize)
        }

        // For plotRadius 452 each needle half is about 30 px wide at the base on either side and
        // 136 px long.
        val arrowPointWidth = plotRadius / 15f
        val arrowPointHeight = plotRadius * 0.3f

        run {
            val path = Path()
            // North half points up from the centre and the south half down, both on the same base
            // line.
            path.moveTo(halfCanvasSize - arrowPointWidth, halfCanvasSize)
            path.lineTo(halfCanvasSize, halfCanvasSize - arrowPointHeight)
            path.lineTo(halfCanvasSize + arrowPointWidth, halfCanvasSize)
            path.close()
            canvas.drawPath(path, arrowNorthPaint)
        }

        run {
            val path = Path()
            path.moveTo(halfCanvasSize - arrowPointWidth, halfCanvasSize)
            path.lineTo(halfCanvasSize, halfCanvasSize + arrowPointHeight)
            path.lineTo(halfCanvasSize + arrowPointWidth, halfCanvasSize)
            path.close()
            canvas.drawPath(path, arrowSouthPaint)
        }

        satellites.forEach { satellite ->
            val azimuthRads = Math.toRadians(satellite.azimuth.toDouble())

            // Azimuth counts degrees clockwise from the top of the dial: sin moves x right and cos
            // moves y up. Azimuth 90 at elevation 0 lands at (half + plotRadius, half); elevation
            // 90 lands on the centre.
            val sinAzimuth = sin(azimuthRads)
            val cosAzimuth = cos(azimuthRads)

            // 1 at the horizon, 0 at the zenith
            val elevationFactor = 1f - (satellite.elevation / 90)
            val x = (sinAzimuth * plotRadius * elevationFactor + halfCanvasSize).toFloat()
            val y = (halfCanvasSize - cosAzimuth * plotRadius * elevationFactor).toFloat()

            val size = satelliteSize.toFloat()
            val label = satellite.identificationNumber.toString()
            val paint = if (satellite.usedInFix) satelliteUsedInFixPaint else satelliteDefaultPaint

            // Turns by +azimuth around the symbol's own centre, cancelling the dial rotation so
            // the symbol and label draw upright; the matching turn back at the end restores the
            // dial frame for the next satellite.
            canvas.rotate(azimuthInDegrees.toFloat(), x, y)

            // Same shapes and sizes as SatelliteView's numbered symbols, but filled with paint,
            // chosen by usedInFix; unknown constellation types fall back to the star instead of
            // throwing.
            when (satellite.constellationType) {
                GnssStatus.CONSTELLATION_GPS -> {
                    val notchedSize = size / 2f
                    val haloRadius = size * 1.5f / 2.0f
                    // A new gradient is built per satellite because the shader is centred on that
                    // satellite's x and y.
                    satelliteShadowPaint.shader = RadialGradient(x, y, haloRadius, 0x40000000, 0, Shader.TileMode.MIRROR)
                    canvas.drawCircle(x, y, haloRadius, satelliteShadowPaint)

                    val path = Path()
                    path.moveTo(x, y - notchedSize)
                    path.lineTo(x + notchedSize * 0.3f, y - notchedSize * 0.3f)
                    path.lineTo(x + notchedSize, y)
                    path.lineTo(x + notchedSize * 0.3f, y + notchedSize * 0.3f)
                    path.lineTo(x, y + notchedSize)
                    path.lineTo(x - notchedSize * 0.3f, y + notchedSize * 0.3f)
                    path.lineTo(x - notchedSize, y)
                    path.lineTo(x - notchedSize * 0.3f, y - notchedSize * 0.3f)
                    path.close()
                    canvas.drawPath(path, paint)
                }
                GnssStatus.CONSTELLATION_SBAS -> {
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
                    canvas.drawPath(path, paint)
                }
                GnssStatus.CONSTELLATION_GLONASS -> {
                    val haloRadius = size * 1.7f / 2.0f
                    satelliteShadowPaint.shader = RadialGradient(x, y, haloRadius, 0x40000000, 0, Shader.TileMode.MIRROR)
                    canvas.drawCircle(x, y, haloRadius, satelliteShadowPaint)
                    canvas.drawCircle(x, y, size / 2, paint)
                }
                GnssStatus.CONSTELLATION_QZSS -> SatelliteIcons.drawArrow(canvas, x, y, size, paint, satelliteShadowPaint)
                GnssStatus.CONSTELLATION_BEIDOU -> SatelliteIcons.drawBurst(canvas, x, y, size, paint, satelliteShadowPaint)
                GnssStatus.CONSTELLATION_GALILEO -> {
                    val notchedSize = size / 3f
                    val haloRadius = size * 1.7f / 2.0f
                    satelliteShadowPaint.shader = RadialGradient(x, y, haloRadius, 0x40000000, 0, Shader.TileMode.MIRROR)
                    canvas.drawCircle(x, y, haloRadius, satelliteShadowPaint)
                    canvas.drawRect(x - notchedSize, y - notchedSize, x + notchedSize, y + notchedSize, paint)
                }
                GnssStatus.CONSTELLATION_IRNSS -> {
                    val notchedSize = size / 2f
                    val haloRadius = size * 1.5f / 2.0f
                    satelliteShadowPaint.shader = RadialGradient(x, y, haloRadius, 0x40000000, 0, Shader.TileMode.MIRROR)
                    canvas.drawCircle(x, y, haloRadius, satelliteShadowPaint)

                    val path = Path()
                    path.moveTo(x, y - notchedSize)
                    path.lineTo(x + notchedSize, y + notchedSize * 0.7f)
                    path.lineTo(x - notchedSize, y + notchedSize * 0.7f)
                    path.close()
                    canvas.drawPath(path, paint)
                }
                else -> SatelliteIcons.drawStar(canvas, x, y, size, paint, satelliteShadowPaint)
            }

            // The label starts half a symbol to the right, with its baseline half a symbol plus
            // one text height below the centre, so it hangs below-right of the symbol.
            val labelX = x + size / 2
            val labelY = y + size / 2 + satelliteLabelTextSize

            canvas.drawText(label, labelX, labelY, textSatelliteLabelPaint)

            canvas.rotate(-azimuthInDegrees.toFloat(), x, y)
        }
    }

    fun getAzimuth(): Float = azimuth

    /**
     * A difference under 0.06 rad is ignored; otherwise it is wrapped once the short way round and
     * 1/20 of it (raw difference above 0.25 rad) or 1/40 of it is added. Both thresholds test the
     * raw difference, not the wrapped one.
     */
    fun setAzimuth(targetAzimuth: Float) {
        val azimuthError = targetAzimuth - azimuth
        val absoluteError = abs(azimuthError)

        if (absoluteError < 0.06f) {
            return
        }

        var error = azimuthError

        // Example: azimuth 3.0, target -3.0. The raw error -6.0 becomes -6.0 + 2PI ≈ 0.283, and
        // since 6.0 > 0.25 the step is 0.283 / 20 ≈ 0.014, moving forward across the ±PI seam to
        // about 3.014.
        if (error > PI) {
            error = (error - 2.0 * PI).toFloat()
        } else if (error < -PI) {
            error = (error + 2.0 * PI).toFloat()
        }

        azimuth += error / (if (absoluteError > 0.25) {
            20.0f
        } else {
            40.0f
        })

        // Brings a step that crossed ±PI back into range, e.g. 3.2 becomes 3.2 - 2PI ≈ -3.083.
        if (azimuth < -PI) {
            azimuth = (azimuth + 2.0 * PI).toFloat()
        }

        if (azimuth > PI) {
            azimuth = (azimuth - 2.0 * PI).toFloat()
        }
    }
}
