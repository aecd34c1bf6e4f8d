/*
 * Tests for qualitometer stations: reads under user rights, station lifecycle, sample points, the
 * dashboard, and synchronisation against a local stub. data seeds a fully described station 1 and
 * a bare station 2, both visible to admin; bob holds only station 1. c parses body text, and all
 * renders found values as JSON text joined by commas, so expected strings keep their escaped
 * quotes.
 */
import TestApp.{call, reset}
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsValue, Json}

class QualitometerTest {
  private val (e400, e404) = (Json.obj("error" -> 400), Json.obj("error" -> 404))
  /**
   * The body must be valid JSON text; Json.parse throws otherwise.
   */
  private def c(key: String, body: String) = call(key, Json.parse(body))
  private def all(v: JsValue, key: String) = (v \\ key).map(_.toString).mkString(",")
  /**
   * Station 1 has three operations (producers 7, 8, 7), one sample on point 2 and two analyses.
   * One analysis is 3.5 and the other is unquantified, with remark 10 and lq 0.2.
   */
  private def data(): Unit = reset(
    "insert into utilisateurs values ('admin', null, '1'), ('bob', null, '0')", "insert into utilisateurs_stations values ('bob', 'QUALITO', 1)",
    """insert into qualitometres(codequalitometre, code, nom, typequalitometre, x, y, codebassinversant, codemassedeau)
       values (1, 'S1', 'One', '1', 1, 2, 'W1', 'M1'), (2, 'S2', 'Two', '2', null, null, null, null)""",
    "insert into masses_eau values ('M1', 'Mass')", "insert into qualitometres_types values ('1', 'Surface')",
    "insert into qualitometres_reseaux values (1, 'R1', '2001-01-01', null)",
    "insert into qualitometres_points values (1, 1, 'P1', null, null, null, null), (1, 2, 'P2', null, 5, 6, 26), (2, 1, 'P1', null, null, null, null)",
    """insert into qualitometres_points_operations(codequalitometre, codeoperation, datedebut, codeproducteur)
       values (1, 1, '2019-05-01', 7), (1, 2, '2020-03-01', 8), (1, 3, '2020-06-01', 7)""",
    "insert into prelevements(numprelevement, codequalitometre, codeoperation, datedebut, codepoint) values (1, 1, 3, '2020-06-01', 2)",
    """insert into chroniques_analyses(codequalitometre, numprelevement, codeoperation, codeparametre, resultat, coderemarque, lq)
       values (1, 1, 3, '1340', 3.5, '1', null), (1, 1, 3, '1301', 0, '10', 0.2)""")

  @Test def readStations(): Unit = {
    data()
    def codes(key: String, body: String) = all(c(key, body), "code")
    assertEquals("\"R1\"", all(c(QUALITOMETER_READ, """{"id":1}"""), "idNetwork"))
    // bob sees station 1 but gets 404 for station 2, which he is not linked to.
    assertEquals("\"S1\"", codes(QUALITOMETER_ID_READ, """{"id":1,"user":"bob"}"""))
    assertEquals(e404, c(QUALITOMETER_ID_READ, """{"id":2,"user":"bob"}"""))
    assertEquals("\"S2\"", codes(STATION_QUALITOMETER_BY_IDS_READ, """{"ids":[2]}"""))
    assertEquals("\"S1\"", codes(QUALITOMETER_ALL_READ, """{"user":"bob"}"""))
    // For admin, type 2 keeps only S2.
    assertEquals("\"S2\"", codes(QUALITOMETER_ALL_READ, """{"user":"admin","stationType":"2"}"""))
    assertEquals("\"S1\"", codes(QUALITOMETER_LIST_SPECIFIC_READ, """{"user":"bob","module":"QUALITO"}"""))
    assertEquals("""["S1","S2"]""", c(QUALITOMETER_CODES_ALL_READ, "{}").toString)
    assertEquals("\"1\"", codes(QUALITOMETER_TYPES_READ, "{}"))
    assertEquals("\"S1\",\"S2\"", codes(QUALITOMETER_USERLIST, """{"users":["bob","admin"]}""")) // admin sees all
    assertEquals("\"S1\"", codes(QUALITOMETER_WATERSHED_READ, """{"watershed":"W1"}"""))
    assertEquals("\"S1\"", codes(QUALITOMETER_BY_WATERMASS_READ, """{"code":"M1"}"""))
    // Only station 1 has coordinates (1, 2).
    assertEquals("[1,2]", all(c(STATION_QUALITOMETER_GEO_OUTPUT, """{"user":"admin","module":"QUALITO"}"""), "coordinates"))
    // Producers of station 1 come back once each, 7 and 8, though 7 is on two operations; station
    // 2 has none.
    assertEquals("[7,8],[]", all(c(STATION_QUALITOMETER_PRODUCERS_READ, """{"ids":[1,2]}"""), "producers"))
    assertEquals("1", all(c(QUALITOMETER_NETWORK_LINK_ALL_READ, "{}"), "idQualito"))
    assertEquals(Json.obj("code" -> "M1", "name" -> "Mass"), c(QUALITOMETER_WATERMASS_READ, """{"qualitometer":1}"""))
    // Missing user gives 400.
    assertEquals(e400, c(QUALITOMETER_ID_READ, """{"id":1}"""))
  }

  @Test def keepStation(): Unit = {
    data()
    // The new station is read as id 3, and the network sent with idQualito 0 comes back linked to
    // 3.
    assertEquals(Json.obj("insert" -> 3), c(QUALITOMETER_CREATE, """{"qualitometer":{"id":0,"code":"N"},"networks":[{"idQualito":0,"idNetwork":"R9"}]}"""))
    assertEquals("3", all(c(QUALITOMETER_READ, """{"id":3}"""), "idQualito"))
    assertEquals(Json.obj("update" -> 1), c(QUALITOMETER_UPDATE, """{"qualitometer":{"id":3,"code":"N","name":"New"}}"""))
    // The later read shows only R1 and R2, so this replaces the R9 link.
    assertEquals(Json.obj("update" -> 2), c(QUALITOMETER_LINKS_UPDATE, """{"id":3,"networks":[{"idQualito":3,"idNetwork":"R1"},{"idQualito":3,"idNetwork":"R2"}]}"""))
    assertEquals(Json.obj("update" -> 1), c(QUALITOMETER_CONTACT_UPDATE, """{"id":3,"contact":12}"""))
    assertEquals(Json.obj("update" -> 1), c(QUALITOMETER_LOCALISATION_UPDATE, """{"id":3,"x":4,"y":5}"""))
    val station = c(QUALITOMETER_READ, """{"id":3}""")
    assertEquals("\"New\" 12 4 \"R1\",\"R2\"", Seq("name", "contact", "x", "idNetwork").map(all(station, _)).mkString(" "))
    // 6 matches the three operations, one sample and two analyses of station 1; the station itself
    // still reads back.
    assertEquals(Json.obj("delete" -> 6), c(QUALITOMETER_DATA_DELETE, """{"id":1}"""))
    assertEquals("\"S1\"", all(c(QUALITOMETER_READ, """{"id":1}"""), "code"))
    assertEquals(Json.obj("delete" -> 1), c(QUALITOMETER_DELETE, """{"id":3}"""))
    // After deletion station 3 gives 404.
    assertEquals(e404, c(QUALITOMETER_READ, """{"id":3}"""))
    // A station without code gets 400.
    assertEquals(e400, c(QUALITOMETER_CREATE, """{"qualitometer":{"id":0}}"""))
  }

  @Test def samplePoints(): Unit = {
    data()
    // P1 exists on two stations but is listed once.
    assertEquals("\"P1\",\"P2\"", all(c(QUALITOMETER_UNIQ_POINT_ALL_READ, "{}"), "code"))
    assertEquals("2", all(c(SAMPLE_POINT_ALL_READ, """{"qualitometer":1}"""), "idPoint")) // the sampled one
    // Points of station 1 then station 2 come back in order: 1, 2, then 1.
    assertEquals("1,2,1", all(c(QUALITOMETER_POINT_READ, """{"qualitometers":[1,2]}"""), "idPoint"))
    assertEquals(Json.obj("insert" -> 1), c(QUALITOMETER_POINT_CREATE, """{"qualitometer":2,"code":"P3"}"""))
    // P3 becomes point 2 of station 2, next to the seeded point 1.
    assertEquals("1,2", all(c(QUALITOMETER_POINT_ALL_READ, """{"qualitometer":2}"""), "idPoint"))
    assertEquals("1,5", all(c(QUALITOMETER_LOCATION_ALL_READ, """{"qualitometers":[1]}"""), "x")) // point 1 at its station
    assertEquals(e400, c(QUALITOMETER_POINT_READ, """{"qualitometers":1}"""))
  }

  @Test def dashboard(): Unit = {
    data()
    val dashboard = c(QUALITOMETER_DASHBOARD, """{"id":1}""")
    // Operations per year are 2019: 1 and 2020: 2. The values render as 3.5 and <0.2, the latter
    // from the result with remark 10 and lq 0.2.
    assertEquals("[[2019,1],[2020,2]] \"3.5\",\"<0.2\"", all(dashboard, "operations") + " " + all(dashboard, "value"))
    // A non-numeric id gets 400.
    assertEquals(e400, c(QUALITOMETER_DASHBOARD, """{"id":"x"}"""))
  }

  @Test def synchronize(): Unit = {
    data()
    // The stub on port 18086 serves a single reference record for S2. It is stopped in finally so
    // the port is freed even when an assertion fails.
    val server = aqua6bo.Aqua6boStub.start(18086, Seq(Json.parse(
      """{"code":"S2","name":"Ref","x":10,"networks":[{"code":"R1"},{"code":"R5"}],"samplePoints":[{"code":"P1"},{"code":"P7"}]}""")))
    try {
      val option = """{"description":true,"descriptionOption":2,"networks":true,"networksOption":1,"samplePoints":true}"""
      assertEquals(Json.obj("update" -> 4), c(QUALITOMETER_SYNCHRONIZE, s"""{"id":2,"synchronizeOption":$option}"""))
      val station = c(QUALITOMETER_READ, """{"id":2}""")
      // Name stays Two although the reference says Ref, x takes the reference 10, and the networks
      // become R1 and R5.
      assertEquals("\"Two\" 10 \"R1\",\"R5\"", Seq("name", "x", "idNetwork").map(all(station, _)).mkString(" "))
      assertEquals("\"P1\",\"P7\"", all(c(QUALITOMETER_POINT_ALL_READ, """{"qualitometer":2}"""), "code"))
      // Station 1 is S1, which the stub does not hold, so it answers 404.
      assertEquals(e404, c(QUALITOMETER_SYNCHRONIZE, s"""{"id":1,"synchronizeOption":$option}"""))
      // A body without synchronizeOption gets 400.
      assertEquals(e400, c(QUALITOMETER_SYNCHRONIZE, """{"id":2}"""))
    } finally server.stop(0)
  }
}
