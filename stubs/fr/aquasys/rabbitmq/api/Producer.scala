// Stand-in for the maker's messaging library (fr.aquasys.rabbitmq): marker mixed into controllers.
package fr.aquasys.rabbitmq.api

trait Producer
