package top.melvodor.r2droid

import android.content.Context
import java.io.File
import kotlinx.coroutines.runBlocking
import top.melvodor.r2droid.util.R2PipeManager
import top.melvodor.r2droid.util.R2Runtime

/** Puts stubs/r2 where R2Runtime looks for r2, as an install would. */
fun installR2StandIn(context: Context): File =
    R2Runtime.r2Binary(context).apply { parentFile!!.mkdirs(); File("stubs/r2").copyTo(this, true).setExecutable(true) }

/** The output of [cmd] in the active r2 session. */
fun r2(cmd: String) = runBlocking { R2PipeManager.execute(cmd).getOrThrow() }
