/*
 * Registers the plugin icon schema and returns the factory that builds its entities. It first
 * marks the entity as a LegacyEntity and a PluginIcon. It then links each property to an attribute
 * the builder already holds and declares the three named attributes. Last, it packs their resolved
 * ids into a PluginIconGeneratedSchema.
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

import fleet.bundles.PluginName
import fleet.settings.plugin.marketplace.PluginIconTheme

import java.nio.file.Path

@Suppress("ObjectPropertyName")
public object PluginIconGeneratedRegistrar : SchemaRegistrar {
  public override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, PluginIcon::class)
    // Linking runs before declaration, so a property is attached here only when its attribute is
    // already present; a missing attribute is skipped and raises no error.
    RTfindAttribute(this, PluginIcon::id)?.let {
      RTaddPropertyToAttribute<PluginName>(this, it, PluginIcon::id)
    }
    RTfindAttribute(this, PluginIcon::theme)?.let {
      RTaddPropertyToAttribute<PluginIconTheme>(this, it, PluginIcon::theme)
    }
    RTfindAttribute(this, PluginIcon::path)?.let {
      RTaddPropertyToAttribute<Path?>(this, it, PluginIcon::path)
    }
    // Each attribute is declared under a fully qualified string name with its own flag set; path's
    // flags are all false.
    RTdeclareAttribute<PluginName>(this, PluginIcon::id, "fleet.settings.plugin.PluginIcon/id",
        RTSchemaConstructor(false, false, true, false, false, false, true,
        false))
    RTdeclareAttribute<Path?>(this, PluginIcon::path, "fleet.settings.plugin.PluginIcon/path",
        RTSchemaConstructor(false, false, false, false, false, false, false,
        false))
    RTdeclareAttribute<PluginIconTheme>(this, PluginIcon::theme, "fleet.settings.plugin.PluginIcon/theme",
        RTSchemaConstructor(false, false, false, false, false, false, true,
        false))
    // Looks each attribute up again after declaring it, and the !! throws if one still cannot be
    // found. The arguments must follow the schema constructor's order: id, path, theme.
    return PluginIconGeneratedSchema(RTfindAttribute(this, PluginIcon::id)!!.toLong(),
        RTfindAttribute(this, PluginIcon::path)!!.toLong(),
        RTfindAttribute(this, PluginIcon::theme)!!.toLong())
  }
}
