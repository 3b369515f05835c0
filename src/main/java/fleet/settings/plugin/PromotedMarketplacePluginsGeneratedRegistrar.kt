/*
 * Registers the schema for PromotedMarketplacePlugins. It first records LegacyEntity and the
 * interface as superclasses. Then it links the plugins property to an existing attribute, if one
 * is found. Next it declares that attribute under its fully qualified name. Finally it returns a
 * schema object built from the resulting attribute id.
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

public object PromotedMarketplacePluginsGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, PromotedMarketplacePlugins::class)
    // If an attribute for plugins already exists, the property is attached to it before the
    // declaration below.
    run {
      val kAttribute: Int? = RTfindAttribute(this, PromotedMarketplacePlugins::plugins)
      if (kAttribute != null) {
        RTaddPropertyToAttribute(this, kAttribute, PromotedMarketplacePlugins::plugins)
      }
    }
    // The attribute is declared under the interface name plus "/plugins", with the constructor
    // flags given as they stand.
    RTdeclareAttribute(this, PromotedMarketplacePlugins::plugins, "fleet.settings.plugin.PromotedMarketplacePlugins/plugins", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // The lookup succeeds once the declaration above has run, and the Int id is widened to Long to
    // match the schema field.
    return PromotedMarketplacePluginsGeneratedSchema(RTfindAttribute(this, PromotedMarketplacePlugins::plugins)!!.toLong())
  }
}
