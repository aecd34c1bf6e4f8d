/*
 * Tests for saved researches and for thresholds with their parameter bounds. Researches are saved,
 * read and deleted under the user given to call. Threshold lists are filtered by login, and
 * threshold updates are checked for both a known and an unknown code. Each test depends on the
 * state left by its earlier calls.
 */
import TestApp.{call, reset}
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.JsNull
import play.api.libs.json.Json.{arr, obj}

class ResearchThresholdTest {
  @Test def savedResearches(): Unit = {
    reset()
    // The third argument is the calling user; bob's first research gets id 1.
    assertEquals(obj("insert" -> 1, "id" -> 1), call(SAVE_RESEARCH_CREATE, obj("name" -> "r", "parameters" -> "{}"), "bob"))
    call(SAVE_RESEARCH_CREATE, obj("name" -> "s", "parameters" -> "{}"), "eve")
    // eve may update bob's research, and the reply repeats id 1.
    assertEquals(obj("update" -> 1, "id" -> 1), call(SAVE_RESEARCH_UPDATE, obj("id" -> 1, "name" -> "r2", "parameters" -> "{}"), "eve"))
    assertEquals("r2", (call(SAVE_RESEARCH_READ, obj("id" -> 1)) \ "name").as[String])
    // After eve's update, research 1 is still listed for bob, so the update leaves its owner
    // unchanged.
    assertEquals(Seq("r2"), (call(SAVE_RESEARCH_USER_READ, obj(), "bob") \\ "name").map(_.as[String]))
    assertEquals(2, (call(SAVE_RESEARCH_ALL_READ, obj()) \\ "id").size)
    assertEquals(obj("delete" -> 1), call(SAVE_RESEARCH_DELETE, obj("id" -> 1)))
    // A deleted research reads as JSON null, not as a 404.
    assertEquals(JsNull, call(SAVE_RESEARCH_READ, obj("id" -> 1)))
    // A save without parameters gets 400.
    assertEquals(obj("error" -> 400), call(SAVE_RESEARCH_CREATE, obj("name" -> "r")))
  }

  @Test def thresholds(): Unit = {
    // Threshold 1 has no login and threshold 2 belongs to eve. Parameter bounds are type q for
    // 1340 and type h for 1301.
    reset("insert into seuils (code, nom, typeseuil, login) values (1, 'A', 'q', null), (2, 'B', 'q', 'eve')",
      "insert into seuils_parametres (codeparametre, seuil1, codeseuil, typeseuil) values ('1340', 50, 1, 'q'), ('1301', 25, 1, 'h')")
    // bob gets threshold 1 but not eve's threshold 2.
    assertEquals(Seq(1), (call(THRESHOLD_ALL_READ, obj("user" -> "bob")) \\ "code").map(_.as[Int]))
    // Threshold 1 exists only as type q, so asking for type h gives null.
    assertEquals(JsNull, call(THRESHOLD_READ, obj("id" -> 1, "thresholdType" -> "h")))
    // Only the type q bound, 1340, is listed; 1301 is type h.
    assertEquals(Seq("1340"), (call(THRESHOLD_QUALITY_READ, obj("id" -> 1, "thresholdType" -> "q")) \\ "parameterCode").map(_.as[String]))
    // updated only when it exists: an unknown code answers 401
    assertEquals(obj("update" -> 1, "insert" -> 0), call(THRESHOLD_UPDATE, obj("code" -> 1, "name" -> "A2", "thresholdType" -> "q")))
    assertEquals(obj("error" -> 401), call(THRESHOLD_UPDATE, obj("code" -> 9)))
    assertEquals("A2", (call(THRESHOLD_READ, obj("id" -> 1, "thresholdType" -> "q")) \ "name").as[String])
    val update = obj("user" -> "bob", "thresholds" -> arr(
      obj("threshold" -> obj("code" -> 1, "thresholdType" -> "q"), "parameterThresholds" -> arr(
        obj("parameterCode" -> "1302", "threshold1" -> 9, "thresholdCode" -> 0, "thresholdType" -> "q"))),
      obj("threshold" -> obj("code" -> 9))))
    // The batch also carries unknown code 9, yet the reply counts a single update.
    assertEquals(obj("update" -> 1), call(THRESHOLD_QUALITY_ALL_UPDATE, update))
    // 1302 replaces 1340, and its thresholdCode 0 comes back as 1, the enclosing threshold's code.
    assertEquals(arr(obj("parameterCode" -> "1302", "threshold1" -> 9, "thresholdCode" -> 1, "thresholdType" -> "q")),
      call(THRESHOLD_QUALITY_READ, obj("id" -> 1, "thresholdType" -> "q")))
    // A body without thresholds gets 400.
    assertEquals(obj("error" -> 400), call(THRESHOLD_QUALITY_ALL_UPDATE, obj("user" -> "bob")))
  }
}
