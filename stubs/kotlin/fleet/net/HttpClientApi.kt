// Stand-in for the host IDE's HTTP client access, a coroutine context element.
package fleet.net

import io.ktor.client.HttpClient
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class HttpClientApi(private val client: HttpClient) : AbstractCoroutineContextElement(HttpClientApi) {
  companion object : CoroutineContext.Key<HttpClientApi>

  fun httpClient() = client
}
