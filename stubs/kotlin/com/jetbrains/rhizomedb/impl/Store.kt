// Stand-in for the host IDE's database engine: one in-memory store, guarded by one lock. Every
// change bumps the revision, which the reactive queries and the UI stand-in watch.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.jvm.internal.CallableReference
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

object Store {
  val lock = Any()
  val revision = MutableStateFlow(0L)
  private var nextEid = 1
  private val entities = LinkedHashMap<Int, Entity>()
  private val values = HashMap<Pair<Int, Long>, Any?>()
  internal val attributes = HashMap<Long, RTSchemaConstructor>()
  internal val attributeIds = HashMap<String, Long>()
  private val factories = HashMap<KClass<*>, EntityFactory>()
  private val cascadeLinks = HashMap<Int, MutableSet<Entity>>()

  fun <T> read(f: () -> T): T = synchronized(lock, f)

  /** Runs [f] under the lock and bumps the revision once it is done. */
  fun <T> write(f: () -> T): T = synchronized(lock) { f().also { revision.value++ } }

  fun bump() = write { }

  fun all(): List<Entity> = read { entities.values.toList() }

  fun exists(entity: Entity): Boolean = read { entities[entity.eid] === entity }

  fun get(eid: Int, attr: Long): Any? = read { values[eid to attr] }

  fun set(eid: Int, attr: Long, value: Any?) = read { values[eid to attr] = value }

  @Suppress("UNCHECKED_CAST")
  fun <T : Any> new(kClass: KClass<T>, init: T.() -> Unit): T = read {
    val eid = nextEid++
    val entity = if (kClass.java.isInterface) factory(kClass).create(eid, false)
    else kClass.java.getDeclaredConstructor().newInstance().also { (it as PlainEntity).eid = eid } as Entity
    (entity as T).init()
    entities[eid] = entity
    entity
  }

  fun delete(entity: Entity): Unit = read {
    if (entities.remove(entity.eid) == null) return@read
    val dependents = entities.values.filter { other ->
      attributes.any { (attr, flags) -> flags.cascadeDelete && values[other.eid to attr] == entity }
    } + cascadeLinks.remove(entity.eid).orEmpty()
    values.keys.removeAll { it.first == entity.eid }
    dependents.forEach { delete(it) }
  }

  fun cascadeDelete(owner: Entity, dependent: Entity) = read { cascadeLinks.getOrPut(owner.eid) { mutableSetOf() } += dependent }

  private fun factory(kClass: KClass<*>): EntityFactory = factories.getOrPut(kClass) {
    val registrar = Class.forName(kClass.java.name + "GeneratedRegistrar").getField("INSTANCE").get(null) as SchemaRegistrar
    with(registrar) { SchemaBuilder(kClass).registerSchema() }
  }

  /** Entities of [kClass] (or of the property's class) whose [property] equals [value]. */
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> lookup(property: KProperty1<*, *>, value: Any?, kClass: KClass<T> = owner(property) as KClass<T>): List<T> =
    all().filter { kClass.isInstance(it) && (property as KProperty1<Any, Any?>).get(it) == value } as List<T>

  fun owner(property: KProperty1<*, *>): KClass<*> =
    ((property as CallableReference).owner as ClassBasedDeclarationContainer).jClass.kotlin
}

/** Base of the host's own entity types, which are plain classes. */
abstract class PlainEntity : LegacyEntity {
  override var eid: Int = 0
}
