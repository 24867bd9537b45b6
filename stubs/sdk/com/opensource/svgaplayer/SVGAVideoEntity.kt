// Stand-in for the SVGA animation player's parsed animation: plain, never produced here.
package com.opensource.svgaplayer

class SVGAVideoEntity
