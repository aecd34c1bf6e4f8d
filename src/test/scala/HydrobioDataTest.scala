/*
 * Tests for station situation and sample reads, plus the create, update, delete and read cycle
 * shared by operation covers and operation samples. reset seeds SQL rows, and call sends a body
 * under a routing key, optionally as another user. crud takes the five keys in a fixed order and
 * runs the same sequence for either resource.
 */
import TestApp.{call, reset}
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsObject, JsValue, Json}

class HydrobioDataTest {
  private val error = Json.obj("error" -> 400)

  @Test def situationAndSamples(): Unit = {
    reset("insert into utilisateurs_stations values ('bob', 'QUALITO', 1), ('bob', 'PIEZO', 2)",
      "insert into qualitometres_points_operations(codequalitometre, codeoperation, datedebut) values (1, 1, '2019-03-01'), (1, 2, '2019-07-01'), (1, 3, '2021-01-01'), (2, 1, '2020-01-01')",
      "insert into prelevements(numprelevement, codequalitometre, codeoperation, datedebut) values (5, 1, 10, '2020-01-01'), (6, 1, 11, '2020-02-01'), (7, 2, 10, '2020-01-01')")
    // Only station 1 comes back. bob is linked to station 1 under QUALITO and to station 2 only
    // under PIEZO.
    val situation = call(QUALITY_SITUATION, Json.obj("ids" -> Seq(1, 2), "user" -> "admin", "module" -> "QUALITO"), user = "bob")
    assertEquals(Seq(1), (situation \\ "id").map(_.as[Double]))
    // Station 1 has two operations in 2019 (March and July) and one in 2021, giving the pairs
    // (2019, 2) and (2021, 1).
    assertEquals(Set(Seq(2019, 2), Seq(2021, 1)), (situation \\ "yearCount").head.as[Set[Seq[Int]]])
    assertEquals(error, call(QUALITY_SITUATION, Json.obj("ids" -> Seq(1))))
    def ids(json: JsValue) = (json \\ "id").map(_.as[Double])
    // The reads give sample 6 by id, then sample 5 from operation 10 of station 1 (sample 7 is on
    // station 2), then both samples of station 1.
    assertEquals(Seq(6, 5, 5, 6), ids(call(QUALITOMETER_SAMPLE_READ, Json.obj("qualitometerId" -> 1, "sampleId" -> 6))) ++
      ids(call(QUALITOMETER_SAMPLE_BY_OPERATION_ID_READ, Json.obj("qualitometerId" -> 1, "operationId" -> 10))) ++ ids(call(SAMPLE_BY_STATION_ALL_READ, Json.obj("id" -> 1))))
    assertEquals(error, call(QUALITOMETER_SAMPLE_READ, Json.obj("qualitometerId" -> 1)))
  }

  // create 3 (one on operation 11), update the second, delete the first, read
  private def crud(keys: Seq[String], row: JsObject, changed: JsObject): Unit = {
    // The pattern binds by position, so callers must pass exactly five keys in this order.
    val Seq(byStation, byOperation, create, update, delete) = keys
    val ids = Json.obj("qualitometerId" -> 1, "operationId" -> 10)
    // Each create must answer 1. The third goes on operation 11, which the by-station read sees as
    // a second operation.
    Seq(ids, ids, ids + ("operationId" -> Json.toJson(11))).foreach(i => assertEquals(Json.toJson(1), call(create, i ++ row)))
    assertEquals(Json.toJson(1), call(update, ids ++ changed + ("id" -> Json.toJson(2))))
    assertEquals(Json.toJson(1), call(delete, ids + ("id" -> Json.toJson(1))))
    // The expected object holds only ids, id and changed, so changed must repeat every key of row
    // and override it.
    assertEquals(Json.arr(ids ++ changed + ("id" -> Json.toJson(2))), call(byOperation, ids))
    assertEquals(Seq(10.0, 11.0), (call(byStation, ids) \\ "operationId").map(_.as[Double]))
    // A body without qualitometerId and operationId is rejected with 400.
    assertEquals(error, call(create, row))
  }

  @Test def coversAndOperationSamples(): Unit = {
    reset()
    crud(Seq(OPERATION_COVER_QUALITOMETER_READ, OPERATION_COVER_OPERATION_READ, OPERATION_COVER_CREATE, OPERATION_COVER_UPDATE, OPERATION_COVER_DELETE),
      Json.obj("substrate" -> "S1", "cover" -> 10), Json.obj("substrate" -> "S2", "cover" -> 40))
    crud(Seq(OPERATION_SAMPLE_QUALITOMETER_READ, OPERATION_SAMPLE_OPERATION_READ, OPERATION_SAMPLE_CREATE, OPERATION_SAMPLE_UPDATE, OPERATION_SAMPLE_DELETE),
      Json.obj("substrate" -> "S1", "phase" -> "A"), Json.obj("substrate" -> "S2", "speed" -> "N3", "waterHeight" -> 0.5, "phase" -> "B", "comment" -> "c"))
  }
}
