/*
 * Registers the entity's schema. It declares the superclasses and links the interface properties
 * to any matching attributes that already exist. It then declares the two named attributes and
 * returns a schema factory holding their ids.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

public object PluginsManagementActionProgressGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(PluginsManagementActionProgress::class)
    // RTfindAttribute yields null when no attribute is found yet, and the let block is then
    // skipped.
    RTfindAttribute(PluginsManagementActionProgress::name)?.let {
      RTaddPropertyToAttribute(it, PluginsManagementActionProgress::name)
    }
    RTfindAttribute(PluginsManagementActionProgress::oldState)?.let {
      RTaddPropertyToAttribute(it, PluginsManagementActionProgress::oldState)
    }
    // The flags for name differ from those for oldState only in the third position.
    RTdeclareAttribute(
      PluginsManagementActionProgress::name,
      "fleet.settings.plugin.PluginsManagementActionProgress/name",
      RTSchemaConstructor(false, false, true, false, false, false, true, false)
    )
    RTdeclareAttribute(
      PluginsManagementActionProgress::oldState,
      "fleet.settings.plugin.PluginsManagementActionProgress/oldState",
      RTSchemaConstructor(false, false, false, false, false, false, true, false)
    )
    // Both attributes are declared just above, before these lookups; their ids are widened to Long
    // for the schema.
    return PluginsManagementActionProgressGeneratedSchema(RTfindAttribute(PluginsManagementActionProgress::name)!!.toLong(),
      RTfindAttribute(PluginsManagementActionProgress::oldState)!!.toLong())
  }
}
