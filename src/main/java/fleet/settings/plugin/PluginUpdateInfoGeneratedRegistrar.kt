/*
 * Registers the PluginUpdateInfo schema with a rhizomedb SchemaBuilder and returns the factory
 * that creates its entities. It names the supertypes and links each property to an attribute the
 * builder already knows. It then declares one attribute per property under a qualified name, and
 * finally looks the three ids up again to build PluginUpdateInfoGeneratedSchema.
 */
package fleet.settings.plugin

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

public object PluginUpdateInfoGeneratedRegistrar : SchemaRegistrar {
  public override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, PluginUpdateInfo::class)
    // Attach the properties to attributes that are already known to the builder
    RTfindAttribute(this,
        PluginUpdateInfo::pluginUpdate)?.also {
        RTaddPropertyToAttribute(this, it, PluginUpdateInfo::pluginUpdate)
      }
    RTfindAttribute(this,
        PluginUpdateInfo::presentableName)?.also {
        RTaddPropertyToAttribute(this, it, PluginUpdateInfo::presentableName)
      }
    RTfindAttribute(this,
        PluginUpdateInfo::description)?.also {
        RTaddPropertyToAttribute(this, it, PluginUpdateInfo::description)
      }
    RTdeclareAttribute(this, PluginUpdateInfo::description,
        "fleet.settings.plugin.PluginUpdateInfo/description", RTSchemaConstructor(
        false, false, false, false, false, false, true, false))
    // The flags for pluginUpdate differ from those of the two String attributes in the second and
    // sixth positions, and it is also the only property marked @CascadeDeleteBy.
    RTdeclareAttribute(this, PluginUpdateInfo::pluginUpdate,
        "fleet.settings.plugin.PluginUpdateInfo/pluginUpdate", RTSchemaConstructor(
        false, true, false, false, false, true, true, false))
    RTdeclareAttribute(this, PluginUpdateInfo::presentableName,
        "fleet.settings.plugin.PluginUpdateInfo/presentableName", RTSchemaConstructor(
        false, false, false, false, false, false, true, false))
    // These lookups run after the declarations, and !! throws if one still returns null. Arguments
    // must follow the schema constructor's order: description, pluginUpdate, presentableName.
    return PluginUpdateInfoGeneratedSchema(RTfindAttribute(this,
        PluginUpdateInfo::description)!!.toLong(), RTfindAttribute(this,
        PluginUpdateInfo::pluginUpdate)!!.toLong(), RTfindAttribute(this,
        PluginUpdateInfo::presentableName)!!.toLong())
  }
}
