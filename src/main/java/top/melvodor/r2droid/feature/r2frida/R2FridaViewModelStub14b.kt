package top.melvodor.r2droid.feature.r2frida

import android.content.Context
import androidx.lifecycle.ViewModel

// Throwaway until issue 14a's R2FridaViewModel lands: drop this file then.
class R2FridaViewModel(context: Context) : ViewModel()
