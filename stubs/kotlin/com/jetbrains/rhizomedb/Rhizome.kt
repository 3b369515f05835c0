// Stand-in for the host IDE's database API: entities, change scopes and lookups over the one
// in-memory store of impl/Store.kt.
package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.Store
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

interface Entity {
  val eid: Int
}

interface LegacyEntity : Entity

@Target(AnnotationTarget.PROPERTY)
annotation class Indexed

@Target(AnnotationTarget.PROPERTY)
annotation class CascadeDeleteBy

class DbContext(val impl: Store) {
  companion object {
    val threadBound = DbContext(Store)
  }
}

/** The receiver of a change: creates and deletes entities in the store. */
open class ChangeScope {
  fun <T : Any> new(kClass: KClass<T>, init: T.() -> Unit = {}): T = Store.new(kClass, init)
  fun delete(entity: Entity) = Store.delete(entity)
  @JvmName("deleteReceiver")
  fun Entity.delete() = Store.delete(this)
}

@Suppress("UNCHECKED_CAST")
fun <E : Entity, V> ChangeScope.getOrCreate(property: KProperty1<E, V>, value: V, init: E.() -> Unit): E =
  lookup(property, value).firstOrNull() ?: new(Store.owner(property) as KClass<E>, init)

fun <T : Any> byEntityType(kClass: KClass<T>): List<T> = Store.all().filterIsInstance(kClass.java)

fun <T : Any> singletonOrNull(kClass: KClass<T>): T? = byEntityType(kClass).firstOrNull()

fun <E : Entity, V> lookup(property: KProperty1<E, V>, value: V): List<E> = Store.lookup(property, value)

fun <E : Entity> Entity.lookupOne(property: KProperty1<E, *>): E? =
  lookup(property, this).also { require(it.size <= 1) { "more than one ${property.name} for $this" } }.firstOrNull()

fun Entity.exists(): Boolean = Store.exists(this)
