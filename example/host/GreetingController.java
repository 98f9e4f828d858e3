/*
 * Serves greet as a custom API of an @ApiController class, returning a Greeting whose getters
 * expose the composed text and the caller's count.
 */
package host;

import kd.bos.openapi.common.custom.annotation.ApiController;

/**
 * A custom API a caller supplies: greet(name, count).
 */
@ApiController
public class GreetingController {

    public Greeting greet(String name, int count) {
        // For name Ann the text is Hello, Ann!, and a null name gives Hello, null!.
        return new Greeting("Hello, " + name + "!", count);
    }

    public static class Greeting {

        private final String text;

        private final int count;

        public Greeting(String text, int count) {
            this.text = text;
            this.count = count;
        }

        public String getText() {
            return text;
        }

        public int getCount() {
            return count;
        }
    }
}
