/*
 * Registers the PluginsTab entity type with a schema builder. It records both supertypes and
 * attaches each property to its attribute when one is already found. It then declares both
 * attributes under their qualified names and looks up their ids to build the factory that creates
 * instances.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import com.jetbrains.rhizomedb.LegacyEntity

object PluginsTabGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, PluginsTab::class)
    // The attach step runs only when the lookup returns an attribute; a null result skips it.
    RTfindAttribute(this, PluginsTab::listItems)?.let { a ->
      RTaddPropertyToAttribute(this, a, PluginsTab::listItems)
    }
    RTfindAttribute(this, PluginsTab::lastQuery)?.let { a ->
      RTaddPropertyToAttribute(this, a, PluginsTab::lastQuery)
    }
    RTdeclareAttribute(
      this,
      PluginsTab::lastQuery,
      "fleet.settings.plugin.PluginsTab/lastQuery",
      RTSchemaConstructor(
        false,
        false,
        false,
        false,
        false,
        false,
        true,
        false
      )
    )
    RTdeclareAttribute(
      this,
      PluginsTab::listItems,
      "fleet.settings.plugin.PluginsTab/listItems",
      RTSchemaConstructor(
        false,
        false,
        false,
        false,
        false,
        false,
        true,
        false
      )
    )
    // These lookups run after the declarations above, so each id should exist. `!!` throws if one
    // is missing, and each id is widened to Long.
    return PluginsTabGeneratedSchema(
      RTfindAttribute(this, PluginsTab::lastQuery)!!.toLong(),
      RTfindAttribute(this, PluginsTab::listItems)!!.toLong()
    )
  }
}
