package androidx.compose.material3.internal

import android.view.accessibility.AccessibilityManager
import android.view.autofill.AutofillId
import android.view.autofill.AutofillManager
import android.view.textclassifier.TextClassification
import android.view.textclassifier.TextClassificationContext
import android.view.textclassifier.TextSelection
import androidx.compose.ui.platform.AndroidComposeView

object `Listener$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(value: Any?): AccessibilityManager.AccessibilityServicesStateChangeListener? {
        // Casting null yields null; any non-null value that is not this listener type throws
        // ClassCastException.
        return value as AccessibilityManager.AccessibilityServicesStateChangeListener?
    }

    @JvmStatic
    fun m(view: AndroidComposeView): AutofillId? {
        return view.autofillId
    }

    @JvmStatic
    fun m_2(value: Any?): AutofillManager.AutofillCallback? {
        // Same nullable cast as above; a value of another type throws ClassCastException.
        return value as AutofillManager.AutofillCallback?
    }

    @JvmStatic
    fun m(text: CharSequence, startIndex: Int, endIndex: Int): TextClassification.Request.Builder {
        return TextClassification.Request.Builder(text, startIndex, endIndex)
    }

    @JvmStatic
    fun m(packageName: String, widgetType: String): TextClassificationContext.Builder {
        return TextClassificationContext.Builder(packageName, widgetType)
    }

    @JvmStatic
    fun m_3(text: CharSequence, startIndex: Int, endIndex: Int): TextSelection.Request.Builder {
        return TextSelection.Request.Builder(text, startIndex, endIndex)
    }

    @JvmStatic
    fun m() {}

    @JvmStatic
    fun `m$1`() {}

    @JvmStatic
    fun `m$2`() {}
}
