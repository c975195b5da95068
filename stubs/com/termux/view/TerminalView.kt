// Stand-in for termux's terminal view (served by JitPack only): the members this app calls.
// A plain View that draws the session's last lines and sends typed keys to it.
package com.termux.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import com.termux.terminal.TerminalSession

interface TerminalViewClient {
    fun onSingleTapUp(e: MotionEvent)
    fun readControlKey(): Boolean
    fun readAltKey(): Boolean
}

class TerminalView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var mTermSession: TerminalSession? = null
        private set
    private var client: TerminalViewClient? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = Typeface.MONOSPACE; color = Color.WHITE; textSize = 24f }

    fun setTextSize(textSize: Int) {
        paint.textSize = textSize.toFloat()
        invalidate()
    }

    fun setTerminalViewClient(terminalViewClient: TerminalViewClient) {
        client = terminalViewClient
    }

    /**
     * Always returns true, while termux's view returns false when this session is already
     * attached.
     */
    fun attachSession(session: TerminalSession): Boolean {
        mTermSession = session
        if (width > 0) session.updateSize(width / paint.measureText("m").toInt().coerceAtLeast(1), rows())
        invalidate()
        return true
    }

    fun onScreenUpdated() = invalidate()

    private fun rows() = (height / paint.fontSpacing).toInt().coerceAtLeast(1)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        mTermSession?.let { attachSession(it) }
    }

    override fun onDraw(canvas: Canvas) {
        val lines = mTermSession?.transcriptText?.lines()?.takeLast(rows()) ?: return
        lines.forEachIndexed { i, s -> canvas.drawText(s, 4f, (i + 1) * paint.fontSpacing, paint) }
    }

    /**
     * Only a finger lifting is reported, as a tap, while termux's view also scrolls and selects
     * text.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) client?.onSingleTapUp(event)
        return true
    }

    override fun onCheckIsTextEditor() = true

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        outAttrs.inputType = InputType.TYPE_NULL
        return object : BaseInputConnection(this, false) {
            override fun commitText(text: CharSequence, newCursorPosition: Int): Boolean {
                send(text.toString())
                return true
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Keys with no Unicode character, such as arrows, go to View instead of becoming escape
        // sequences as in termux's view.
        when (keyCode) {
            KeyEvent.KEYCODE_ENTER -> send("\r")
            KeyEvent.KEYCODE_DEL -> send("\u007f")
            else -> if (event.unicodeChar != 0) send(event.unicodeChar.toChar().toString()) else return super.onKeyDown(keyCode, event)
        }
        return true
    }

    private fun send(text: String) {
        var t = text
        if (client?.readControlKey() == true && t.length == 1) t = (t[0].code and 0x1f).toChar().toString()
        if (client?.readAltKey() == true) t = "\u001b$t"
        mTermSession?.write(t)
    }
}
