/*
 * Tests for station operations, sampling data and operation networks, addressed by literal routing
 * keys. ops and samples are insert prefixes that tests complete with tuples, and key builds the
 * station 1 plus operation body that most routes take. keepOperations runs one operation through
 * create, read, update, validation and delete, each step relying on the one before.
 */
import TestApp.{call, reset}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsObject, JsValue}
import play.api.libs.json.Json.{arr, obj}

class OperationTest {
  /**
   * Tuple order: station, operation, start date, campaign.
   */
  private val ops = "insert into qualitometres_points_operations(codequalitometre, codeoperation, datedebut, codecampagne) values "
  /**
   * Tuple order: sample, station, operation, start date, producer reference.
   */
  private val samples = "insert into prelevements(numprelevement, codequalitometre, codeoperation, datedebut, refproducteur) values "
  private def key(operation: Int) = obj("qualitometerId" -> 1, "operationId" -> operation)

  @Test def stationOperations(): Unit = {
    reset(ops + "(1, 1, '2020-01-01', 5), (1, 2, '2021-01-01', null), (2, 1, '2020-02-01', 5)",
      samples + "(10, 1, 1, '2020-01-01', 'REF')",
      "insert into chroniques_analyses(codequalitometre, numprelevement, codeoperation) values (1, 10, 1), (1, 10, 1)",
      "insert into utilisateurs values ('bob', 1, '0'), ('admin', 2, '1')", "insert into utilisateurs_stations values ('bob', 'QUALITO', 1)")
    assertEquals(2d, (call("station.operation.read", key(2)) \ "id").as[Double])
    // An unknown operation gives 404 rather than an empty reply.
    assertEquals(obj("error" -> 404), call("station.operation.read", key(9)))
    assertEquals(2, call("station.qualitometer.operation.all.read", obj("id" -> 1)).as[Seq[JsValue]].size)
    val light = call("operation.list.specific", obj("id" -> 1))
    // Operation 2 (2021) precedes operation 1. nbAnalysis lines up with that order: 0 for
    // operation 2, and 2 for operation 1, which holds both seeded analyses.
    assertEquals(Seq(2d, 1d, 0d, 2d), (light \\ "id").map(_.as[Double]).toSeq ++ (light \\ "nbAnalysis").map(_.as[Double]))
    val campaign = "qualitometer.operation.by.campaign.all.read"
    // Campaign 5 has operations on stations 1 and 2. admin sees both, and bob, linked only to
    // station 1, sees one.
    assertEquals(2, call(campaign, obj("id" -> 5, "user" -> "admin")).as[Seq[JsValue]].size)
    assertEquals(Seq(1d), (call(campaign, obj("id" -> 5, "user" -> "bob")) \\ "qualitometer").map(_.as[Double]).toSeq)
    val files = call("operation.files.ref", obj("idStation" -> 1, "idsOperation" -> arr(1, 2)))
    // Only operation 1 has a sample, carrying REF; operation 2's entry lacks producerRef.
    assertEquals(Seq(Some("REF"), None), files.as[Seq[JsValue]].map(f => (f \ "producerRef").asOpt[String]))
    // Missing idsOperation gives 400.
    assertEquals(obj("error" -> 400), call("operation.files.ref", obj("idStation" -> 1)))
  }

  @Test def keepOperations(): Unit = {
    reset(ops + "(1, 4, '2020-01-01', null)")
    // Station 1 already holds operation 4, so the new one is expected as id 5.
    assertEquals(obj("insert" -> 1, "id" -> 5), call("operation.create", obj("qualitometer" -> 1, "dateStart" -> 0, "point" -> 3)))
    assertEquals(3d, (call("station.operation.read", key(5)) \ "point").as[Double])
    val update = obj("id" -> 5, "qualitometer" -> 1, "comment" -> "c", "status" -> 1)
    assertEquals(obj("update" -> 1), call("station.qualitometer.operation.update", update))
    val validation = obj("qualitometer" -> 1, "operations" -> arr(5), "qualification" -> 2)
    assertEquals(obj("update" -> 1), call("station.qualitometer.operation.validation.update", validation))
    val read = call("station.operation.read", key(5)).as[JsObject].fields
    // point is in the filter but missing from the expected object. After an update whose body has
    // no point, the read must no longer carry one, and majLogin must be admin.
    assertEquals(obj("comment" -> "c", "status" -> 1, "qualification" -> 2, "majLogin" -> "admin"),
      JsObject(read.filter(f => Set("comment", "status", "qualification", "majLogin", "point")(f._1))))
    // The delete takes the update body, which carries id 5 and station 1.
    assertEquals(obj("delete" -> 1), call("operation.delete", update))
    assertEquals(obj("error" -> 404), call("station.operation.read", key(5)))
    // A create without dateStart gets 400.
    assertEquals(obj("error" -> 400), call("operation.create", obj("qualitometer" -> 1, "point" -> 3)))
  }

  @Test def samplings(): Unit = {
    // Sample 7 on operation 1 has one specimen and finality 9. Sample 8 belongs to station 2.
    reset(ops + "(1, 1, '2020-01-01', null)", samples + "(7, 1, 1, '2020-01-01', null), (8, 2, 1, '2020-01-01', null)",
      "insert into prelevements_echantillons(numechantillon, numprelevement) values (1, 7)",
      "insert into prelevements_finalites values (7, '9', 1)")
    val specimen = obj("startDate" -> 0, "startHour" -> 0)
    val data = arr(obj("startDate" -> 0, "specimens" -> arr(specimen ++ obj("reference" -> "A"), specimen),
      "finalities" -> arr("1", "3")), obj("startDate" -> 0))
    // Two samplings are written. The read shows new ids 9 and 10 and no longer shows sample 7, so
    // the update replaces the operation's samplings.
    assertEquals(obj("update" -> 2), call("operation.sampling.update", key(1) ++ obj("data" -> data)))
    val read = call("operation.sampling.read", key(1))
    assertEquals(Seq(9d, 10d), (read \\ "id").map(_.as[Double]).toSeq)
    assertEquals(Seq(Some("A"), None), (read(0) \ "specimens").as[Seq[JsValue]].map(s => (s \ "reference").asOpt[String]))
    // The first sampling holds exactly the finalities sent, 1 and 3.
    assertEquals(arr("1", "3"), (read(0) \ "finalities").get)
    assertEquals(arr(), (read(1) \ "specimens").get)
    // A sampling without startDate gets 400.
    assertEquals(obj("error" -> 400), call("operation.sampling.update", key(1) ++ obj("data" -> arr(obj()))))
  }

  @Test def networks(): Unit = {
    reset()
    val update = "station.qualitometer.operation.networks.update"
    // Two networks answer update 2. The read comes back sorted, and operation 2's N3 stays out of
    // operation 1.
    assertEquals(obj("update" -> 2), call(update, key(1) ++ obj("data" -> arr("N2", "N1"))))
    call(update, key(2) ++ obj("data" -> arr("N3")))
    assertEquals(arr("N1", "N2"), call("station.qualitometer.operation.networks.read", key(1)))
    // Network codes must be strings; a number gets 400.
    assertEquals(obj("error" -> 400), call(update, key(1) ++ obj("data" -> arr(1))))
  }
}
