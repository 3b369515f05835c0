/*
 * Registers the PluginUpdate schema in three passes. It names LegacyEntity and PluginUpdate as
 * supertypes, attaches each property to an attribute that already exists, then declares all five
 * attributes with qualified names and flag sets. Finally it reads back the attribute ids and packs
 * them into the factory that builds PluginUpdateGeneratedImpl entities.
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

object PluginUpdateGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, PluginUpdate::class)
    // A property with no existing attribute is skipped here and gets its attribute from the
    // declarations below.
    RTfindAttribute(this, PluginUpdate::pluginsTab) ?.let { RTaddPropertyToAttribute(this, it, PluginUpdate::pluginsTab) }
    RTfindAttribute(this, PluginUpdate::plugin) ?.let { RTaddPropertyToAttribute(this, it, PluginUpdate::plugin) }
    RTfindAttribute(this, PluginUpdate::mpUpdateId) ?.let { RTaddPropertyToAttribute(this, it, PluginUpdate::mpUpdateId) }
    RTfindAttribute(this, PluginUpdate::version) ?.let { RTaddPropertyToAttribute(this, it, PluginUpdate::version) }
    RTfindAttribute(this, PluginUpdate::size) ?.let { RTaddPropertyToAttribute(this, it, PluginUpdate::size) }
    RTdeclareAttribute(this, PluginUpdate::mpUpdateId, "fleet.settings.plugin.PluginUpdate/mpUpdateId", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // plugin gets the same flag set as PluginReviews.id, and pluginsTab below gets the same set as
    // PluginReviews.pluginsTab.
    RTdeclareAttribute(this, PluginUpdate::plugin, "fleet.settings.plugin.PluginUpdate/plugin", RTSchemaConstructor(false, false, true, false, false, false, true, false))
    RTdeclareAttribute(this, PluginUpdate::pluginsTab, "fleet.settings.plugin.PluginUpdate/pluginsTab", RTSchemaConstructor(false, true, false, false, false, true, true, false))
    RTdeclareAttribute(this, PluginUpdate::size, "fleet.settings.plugin.PluginUpdate/size", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, PluginUpdate::version, "fleet.settings.plugin.PluginUpdate/version", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // The lookups must follow the declarations, or !! throws. The five ids are positional, in
    // mpUpdateId, plugin, pluginsTab, size, version order, and must match the schema constructor's
    // parameter order.
    return PluginUpdateGeneratedSchema(RTfindAttribute(this, PluginUpdate::mpUpdateId)!!.toLong(), RTfindAttribute(this, PluginUpdate::plugin)!!.toLong(), RTfindAttribute(this, PluginUpdate::pluginsTab)!!.toLong(), RTfindAttribute(this, PluginUpdate::size)!!.toLong(), RTfindAttribute(this, PluginUpdate::version)!!.toLong())
  }
}
