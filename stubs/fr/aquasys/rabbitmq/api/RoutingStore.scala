// Stand-in for the maker's messaging library (fr.aquasys.rabbitmq): exchange names.
package fr.aquasys.rabbitmq.api

object RoutingStore {
  val RPC_EXCHANGE = "rpc"
  val JOB_EXCHANGE = "job"
}
