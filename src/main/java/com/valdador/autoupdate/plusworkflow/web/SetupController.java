/*
 * Maps /setup to the view named setup, which Spring's view resolver renders.
 */
package com.valdador.autoupdate.plusworkflow.web;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class SetupController {

  @RequestMapping("/setup")
  public String setupView() {
    return "setup";
  }
}
