/*
 * Binds three controllers as eager singletons, so Guice builds them when the injector starts.
 */
package controllers

import com.google.inject.AbstractModule

class Module extends AbstractModule {

  override def configure(): Unit = {
    bind(classOf[QualityController]).asEagerSingleton()
    bind(classOf[QualityJobController]).asEagerSingleton()
    bind(classOf[ping.PingController]).asEagerSingleton()
  }

}
