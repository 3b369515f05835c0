package fleet.settings.plugin

import example.Session
import kotlinx.coroutines.runBlocking
import kotlin.io.path.readText

/** The tab once it has settled. */
fun Session.text(): String = runBlocking { ui.awaitSettled(); ui.text() }

/** The list row whose text contains [name]. */
fun Session.row(name: String): Int = text().lines().firstNotNullOf { line -> Regex("""^\s+(\d+)\.\S*\s.*\b\Q$name\E\b""").find(line)?.groupValues?.get(1)?.toInt() }

fun Session.globalSettings() = config.resolve("settings.txt").readText()

fun Session.projectSettings() = workspace.resolve(".settings/settings.txt").readText()
