// Stand-in for the host IDE's settings: a key's value is kept as the lines of a settings file
// (global: <configDir>/settings.txt, project: <root>/.settings/settings.txt).
package fleet.common.settings

import com.jetbrains.rhizomedb.impl.Store
import fleet.api.FileAddress
import host.Host
import java.nio.file.Path
import kotlin.io.path.createParentDirectories
import kotlin.io.path.exists
import kotlin.io.path.readLines
import kotlin.io.path.writeLines

class SettingsKey<T>(val default: T, val read: (List<String>) -> T, val write: (T) -> List<String>)

sealed class SettingsFileLocation {
  abstract val file: Path

  object Global : SettingsFileLocation() {
    override val file: Path get() = Host.current.configDir.resolve("settings.txt")
  }

  data class Project(val address: FileAddress) : SettingsFileLocation() {
    override val file: Path get() = Path.of(address.path, ".settings", "settings.txt")
  }
}

/** Null when the file does not exist. */
fun <T> querySettingsKey(location: SettingsFileLocation, key: SettingsKey<T>): T? =
  location.file.takeIf { it.exists() }?.let { key.read(it.readLines()) }

fun <T> querySettingsKey(key: SettingsKey<T>): T = querySettingsKey(SettingsFileLocation.Global, key) ?: key.default

/** This stand-in runs one host: its global settings. */
fun <T> querySettingKeyOnHost(hostId: String, key: SettingsKey<T>): T = querySettingsKey(key)

suspend fun <T> changeLocal(key: SettingsKey<T>, value: T) = change(SettingsFileLocation.Global, key, value)

suspend fun <T> changeProject(key: SettingsKey<T>, address: FileAddress, value: T) =
  change(SettingsFileLocation.Project(address), key, value)

internal fun <T> change(location: SettingsFileLocation, key: SettingsKey<T>, value: T) {
  Store.write { location.file.createParentDirectories().writeLines(key.write(value)) }
}
