{"data":[
{"app_name":"Torch","app_desc":"About Torch","package_name":"com.example.torch","app_icon":""},
{"app_name":"Notes","app_desc":"About Notes","package_name":"com.example.notes","app_icon":""},
{"app_name":"Level","app_desc":"About Level","package_name":"com.example.level","app_icon":""},
{"app_name":"Timer","app_desc":"About Timer","package_name":"com.example.timer","app_icon":""}
]}
