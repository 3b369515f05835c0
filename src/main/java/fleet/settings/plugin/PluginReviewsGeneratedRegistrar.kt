/*
 * Builds the PluginReviews schema. It registers the entity's supertypes and attaches each property
 * to an attribute that already exists. It then declares the three attributes under qualified
 * names, looks their ids up again, and builds the factory that creates PluginReviews entities.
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

object PluginReviewsGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, PluginReviews::class)
    // RTfindAttribute may return null, and the property is attached only when an attribute is
    // found.
    RTfindAttribute(this, PluginReviews::pluginsTab) ?.let { RTaddPropertyToAttribute(this, it, PluginReviews::pluginsTab) }
    RTfindAttribute(this, PluginReviews::id) ?.let { RTaddPropertyToAttribute(this, it, PluginReviews::id) }
    RTfindAttribute(this, PluginReviews::reviews) ?.let { RTaddPropertyToAttribute(this, it, PluginReviews::reviews) }
    // The flag sets are positional: id's set differs from the reviews set only in the third flag.
    RTdeclareAttribute(this, PluginReviews::id, "fleet.settings.plugin.PluginReviews/id", RTSchemaConstructor(false, false, true, false, false, false, true, false))
    RTdeclareAttribute(this, PluginReviews::pluginsTab, "fleet.settings.plugin.PluginReviews/pluginsTab", RTSchemaConstructor(false, true, false, false, false, true, true, false))
    RTdeclareAttribute(this, PluginReviews::reviews, "fleet.settings.plugin.PluginReviews/reviews", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // This runs after the declarations so that each lookup finds its attribute; if one is missing,
    // !! throws. The ids are passed in id, pluginsTab, reviews order to match the schema
    // constructor.
    return PluginReviewsGeneratedSchema(RTfindAttribute(this, PluginReviews::id)!!.toLong(), RTfindAttribute(this, PluginReviews::pluginsTab)!!.toLong(), RTfindAttribute(this, PluginReviews::reviews)!!.toLong())
  }
}
