package pl.peldelia.om.configurations;

/**
 * Section of om.lua that ObjectsDeclatarionExtractor is reading: declarations (NONE), the body of
 * OnInit (INIT) or the body of an EventsFor_ function (EVENTS).
 */
enum ParseState {
	NONE, INIT, EVENTS;
}
