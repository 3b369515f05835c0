// Stand-in for the host IDE's database schema runtime that the generated registrars and
// ...GeneratedImpl classes call: attributes are declared by name and read and written by id.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.Entity
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

interface EntityFactory {
  fun create(eid: Int, initialized: Boolean): Entity
}

interface SchemaRegistrar {
  fun SchemaBuilder.registerSchema(): EntityFactory
}

class SchemaBuilder(val entityType: KClass<*>) {
  internal val superclasses = mutableListOf<KClass<*>>()
  internal val properties = HashMap<String, Int>()
}

/** The flags of an attribute; the sixth one makes the referenced entity's deletion delete this one. */
class RTSchemaConstructor(
  val a: Boolean, val reference: Boolean, val indexed: Boolean, val d: Boolean,
  val e: Boolean, val cascadeDelete: Boolean, val required: Boolean, val h: Boolean,
)

open class BaseEntity(override val eid: Int, val entityType: KClass<*>, val initialized: Boolean) : Entity {
  override fun equals(other: Any?) = other is Entity && other.eid == eid
  override fun hashCode() = eid
  override fun toString() = "${entityType.simpleName}#$eid"
}

fun RTsuperclass(builder: SchemaBuilder, kClass: KClass<*>) {
  builder.superclasses += kClass
}

@JvmName("RTsuperclassReceiver")
fun SchemaBuilder.RTsuperclass(kClass: KClass<*>) = RTsuperclass(this, kClass)

fun RTfindAttribute(builder: SchemaBuilder, property: KProperty1<*, *>): Int? = builder.properties[property.name]

@JvmName("RTfindAttributeReceiver")
fun SchemaBuilder.RTfindAttribute(property: KProperty1<*, *>): Int? = RTfindAttribute(this, property)

fun <T> RTaddPropertyToAttribute(builder: SchemaBuilder, attribute: Int, property: KProperty1<*, T>) {
  builder.properties[property.name] = attribute
}

@JvmName("RTaddPropertyToAttributeReceiver")
fun <T> SchemaBuilder.RTaddPropertyToAttribute(attribute: Int, property: KProperty1<*, T>) =
  RTaddPropertyToAttribute(this, attribute, property)

fun <T> RTdeclareAttribute(builder: SchemaBuilder, property: KProperty1<*, T>, name: String, flags: RTSchemaConstructor) {
  val id = Store.read {
    Store.attributeIds.getOrPut(name) { Store.attributeIds.size + 1L }.also { Store.attributes[it] = flags }
  }
  builder.properties[property.name] = id.toInt()
}

@JvmName("RTdeclareAttributeReceiver")
fun <T> SchemaBuilder.RTdeclareAttribute(property: KProperty1<*, T>, name: String, flags: RTSchemaConstructor) =
  RTdeclareAttribute(this, property, name, flags)

@Suppress("UNCHECKED_CAST")
fun <T> RTget(entity: Entity, attribute: Long): T = Store.get(entity.eid, attribute) as T

fun RTset(entity: Entity, attribute: Long, value: Any?) = Store.set(entity.eid, attribute, value)

fun <T : Any> lookupImpl(db: Store, property: KProperty1<*, *>, value: Any?, kClass: KClass<T>): List<T> =
  db.lookup(property, value, kClass)
