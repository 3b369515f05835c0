// Stand-in for the host IDE's code cache: files named by their hash in the cache folders.
package fleet.codecache

import fleet.bundles.Coordinates
import io.ktor.client.HttpClient
import java.nio.file.Path
import kotlin.io.path.exists

class CodeCachePath(val path: Path, val isWrite: Boolean)

class CodeCache(val codeCachePaths: List<CodeCachePath>, httpClient: () -> HttpClient) {
  fun resolve(coordinates: Coordinates): Path? =
    codeCachePaths.map { it.path.resolve(coordinates.hash) }.firstOrNull { it.exists() }
}
